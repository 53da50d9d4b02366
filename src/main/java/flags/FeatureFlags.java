package flags;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.b_2;

import callbacks.VariantsCallback;
import dispatch.DispatchTask;
import network.ServiceUnavailableException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Feature flags loaded from the flags service at settings.serviceUrl. */
public class FeatureFlags {

    public static class Settings {
        public Object refreshMode;
        public String serviceUrl;
    }

    public final Settings settings;
    public long refreshInterval;
    public volatile JSONObject flags;
    private final AtomicInteger fetches = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public FeatureFlags(Settings settings) {
        this.settings = settings;
    }

    public boolean isFetching() {
        return fetches.get() > 0;
    }

    public JSONObject currentVariants() {
        return flags;
    }

    /** Loads the flags in the background; the callback, if any, learns on the main thread whether it worked. */
    public void fetchFlags(VariantsCallback callback) {
        fetches.incrementAndGet();
        worker.execute(() -> {
            boolean loaded = false;
            try {
                byte[] body = open("/flags").getInputStream().readAllBytes();
                flags = new JSONObject(new String(body, "UTF-8")).getJSONObject("flags");
                loaded = true;
            } catch (IOException | JSONException e) {
                b_2.Y("MixpanelAPI.FeatureFlagManager", "Flags fetch failed", e);
            }
            fetches.decrementAndGet();
            if (callback != null) {
                deliver(callback, loaded);
            }
        });
    }

    public static void deliver(FlagCallback callback, Object value) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(callback, value, 14));
    }

    /** Posts the event; a 503 answer throws ServiceUnavailableException, any other failure IOException. */
    public void recordFirstTimeEvent(FirstTimeEvent event) throws IOException, JSONException {
        byte[] body = event.toJson().toString().getBytes("UTF-8");
        HttpURLConnection connection = open("/first-time-events");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int code = connection.getResponseCode();
        if (code == 503) {
            throw new ServiceUnavailableException("HTTP 503");
        }
        if (code != 200) {
            throw new IOException("HTTP " + code);
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL(settings.serviceUrl + path).openConnection();
    }
}
