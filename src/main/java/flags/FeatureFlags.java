/*
 * Fetches feature flags as JSON from a configured service and posts first-time events to it.
 * fetchFlags loads on a new thread and counts in-flight fetches for isFetching, then posts the
 * success flag to the callback on the main looper. serviceUrl must be set before any request,
 * because request paths are appended to it.
 */
package flags;

import android.os.Handler;
import android.os.Looper;

import callbacks.VariantsCallback;
import dispatch.DispatchTask;
import network.ServiceUnavailableException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class FeatureFlags {

    public static class Settings {
        public Object refreshMode;
        public String serviceUrl;
    }

    public final Settings settings = new Settings();
    public long refreshInterval;
    /**
     * Volatile because the fetch thread replaces it while other threads read it; it starts as
     * null.
     */
    public volatile JSONObject flags;
    private final AtomicInteger fetches = new AtomicInteger();

    public boolean isFetching() {
        return fetches.get() > 0;
    }

    public JSONObject currentVariants() {
        return flags;
    }

    public void fetchFlags(VariantsCallback callback) {
        fetches.incrementAndGet();
        new Thread(() -> {
            // Any I/O or parse failure reports false and leaves the previous flags in place.
            boolean loaded = true;
            try {
                flags = new JSONObject(new String(open("/flags").getInputStream().readAllBytes(), "UTF-8"));
            } catch (IOException | JSONException failed) {
                loaded = false;
            }
            // The count drops before delivery, so a callback that checks isFetching already sees
            // this fetch as finished.
            fetches.decrementAndGet();
            if (callback != null) {
                deliver(callback, loaded);
            }
        }).start();
    }

    public static void deliver(FlagCallback callback, Object value) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(callback, value, 14));
    }

    public void recordFirstTimeEvent(FirstTimeEvent event) throws IOException, JSONException {
        byte[] body = new JSONObject().put("event", event.getEventName()).toString().getBytes("UTF-8");
        HttpURLConnection connection = open("/first-time-events");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int code = connection.getResponseCode();
        // A 503 throws the ServiceUnavailableException subtype, which callers can catch separately
        // from other status failures.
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
