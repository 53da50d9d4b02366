package dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.BackDispatcher;
import android.app.Application;
import android.content.Intent;
import android.net.*;
import android.os.*;
import android.telephony.*;
import android.util.*;
import android.window.OnBackInvokedCallback;
import androidx.fragment.app.o0_2;
import callbacks.VariantsCallback;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.*;
import core.ComponentHolder;
import flags.*;
import flagservice.FlagService;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;
import java.io.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.*;
import media.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import player.*;
import playback.PlaybackController;
import render.*;
import source.SourceUpdate;
import tasks.*;
import video.FrameSize;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private final Sink told = new Sink();
    private final Application context = RuntimeEnvironment.getApplication();
    private final FlagService service = service();
    private final VariantsCallback callback = told::success;

    private static FlagService service() {
        try {
            return new FlagService();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @After
    public void stopService() {
        service.server.stop(0);
    }

    private FeatureFlags flags(Object mode, long interval, String loaded) throws Exception {
        service.flags = "{\"beta\":\"on\"}";
        FeatureFlags.Settings settings = new FeatureFlags.Settings();
        settings.refreshMode = mode;
        settings.serviceUrl = service.url();
        FeatureFlags flags = new FeatureFlags(settings);
        flags.refreshInterval = interval;
        flags.flags = loaded == null ? null : new JSONObject(loaded);
        told.values.clear();
        return flags;
    }

    private Object beta(int i) throws Exception {
        return ((JSONObject) told.values.get(i)).get("beta");
    }

    @Test
    public void fetchLoadsFlagsOrReportsFailure() throws Exception {
        FeatureFlags flags = flags(null, 0, null);
        new DispatchTask(flags, callback, 15).run();
        Sink.await(() -> told.values.size() == 1);
        assertEquals("on", flags.flags.get("beta"));
        stopService();
        new DispatchTask(flags, callback, 17).run();
        Sink.await(() -> told.values.size() == 2);
        assertEquals(List.of(true, false), told.values);
    }

    @Test
    public void allVariantsAreServedAtOnceOrAfterFetch() throws Exception {
        FeatureFlags async = flags(new AsyncRefresh(), 60, "{\"beta\":\"off\"}");
        new DispatchTask(async, callback, 16).run();
        Sink.await(() -> told.values.size() == 1 && !async.isFetching());
        assertEquals("off", beta(0));
        assertEquals("on", async.flags.get("beta"));
        for (FeatureFlags flags : new FeatureFlags[] {flags(null, 0, null), flags(new BlockingRefresh(), 60, "{\"beta\":\"off\"}")}) {
            new DispatchTask(flags, callback, 16).run();
            Sink.await(() -> told.values.size() == 1);
            assertEquals("on", beta(0));
            told.values.clear();
        }
    }

    @Test
    public void firstTimeEventReachesServiceAndFailuresAreOnlyLogged() throws Exception {
        FeatureFlags flags = flags(null, 0, null);
        FirstTimeEvent event = new FirstTimeEvent("signup", "beta");
        new DispatchTask(flags, event, 18).run();
        service.unavailable = true;
        new DispatchTask(flags, event, 18).run();
        stopService();
        new DispatchTask(flags, event, 18).run();
        assertEquals(List.of("{\"event\":\"signup\",\"flag\":\"beta\"}"), service.events);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MixpanelAPI.FeatureFlagManager");
        assertEquals(Log.INFO, logs.get(0).type);
        assertTrue(logs.get(1).msg.contains("Service unavailable") && logs.get(1).type == Log.WARN);
        assertTrue(logs.get(2).msg.contains("Network error"));
    }

    @Test
    public void valueAndSourceUpdateReachTheirListeners() {
        new DispatchTask((ValueConsumer) told::success, "v", 5).run();
        PlaybackController controller = new PlaybackController(told::success);
        new DispatchTask(controller, new SourceUpdate("s"), 6).run();
        assertEquals("s", controller.sourceState);
        assertEquals(List.of("v", "s"), told.values);
    }

    @Test
    public void stateIsPublishedOnHandlerThreadWhileItLives() throws Exception {
        HandlerThread thread = new HandlerThread("state");
        thread.start();
        StateHolder holder = new StateHolder(1, new HandlerWrapper(new Handler(thread.getLooper())), state -> told.success(Thread.currentThread().getName() + state));
        com.yalantis.ucrop.a_2 increment = state -> (Integer) state + 1;
        new DispatchTask(holder, increment, 22).run();
        Sink.await(() -> told.values.size() == 1);
        thread.quit();
        thread.join();
        new DispatchTask(holder, increment, 22).run();
        assertEquals(3, holder.state);
        assertEquals(List.of("state2"), told.values);
    }

    @Test
    public void wakeLockIsReleasedOnlyWhileFlagIsSet() throws Exception {
        PowerManager.WakeLock lock = context.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        lock.acquire();
        ComponentHolder holder = new ComponentHolder(lock);
        new DispatchTask(new WakeLockUpdate(holder), new AtomicBoolean(false), 25).run();
        new DispatchTask(holder, new AtomicBoolean(false), 26).run();
        new DispatchTask(new ComponentHolder(null), new AtomicBoolean(true), 26).run();
        assertTrue(lock.isHeld());
        new DispatchTask(new WakeLockUpdate(holder), new AtomicBoolean(true), 25).run();
        Sink.await(() -> !lock.isHeld());
    }

    @Test
    public void videoSizeAndCountersReachThePlayer() {
        PlayerCore core = new PlayerCore();
        RendererEvents events = new RendererEvents(new Handler(Looper.getMainLooper()), new ComponentListener(core));
        core.listeners.add((event, data) -> told.success(event + ":" + ((VideoSizeEvent) data).size.width));
        FrameSize size = new FrameSize(640, 480);
        new DispatchTask(new ComponentHolder(new VideoRendererHost(events)), size, 27).run();
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackCounters counters = new PlaybackCounters();
        new DispatchTask(events, counters, 28).run();
        assertSame(size, core.videoSize);
        assertEquals(List.of("25:640"), told.values);
        assertEquals(List.of(counters), core.analytics);
    }

    private Object typeOf(NetworkInfo.DetailedState state, int type, int subtype) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                state == null ? null : ShadowNetworkInfo.newInstance(state, type, subtype, true, state == NetworkInfo.DetailedState.CONNECTED));
        told.values.clear();
        new DispatchTask(new ProxyReceiver((NetworkTypeObserver) told::success, 2), context, 24).run();
        shadowOf(Looper.getMainLooper()).idle();
        return told.values.get(0);
    }

    @Test
    public void connectivityBroadcastReportsType() {
        typeOf(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0);
        new DispatchTask((NetworkTypeObserver) told::success, context, 23).run();
        told.values.clear();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), told.values);
    }

    @Test
    public void connectionsMapToTypeCodes() {
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED;
        assertEquals(1, typeOf(null, 0, 0));
        assertEquals(1, typeOf(NetworkInfo.DetailedState.DISCONNECTED, 1, 0));
        int[][] cases = {{1, 0, 2}, {9, 0, 7}, {7, 0, 8}, {0, 1, 3}, {0, 3, 4}, {0, 18, 2}, {0, 20, 9}, {0, 99, 6}};
        for (int[] c : cases) {
            assertEquals(c[2], typeOf(on, c[0], c[1]));
        }
        ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(10, typeOf(on, 0, 13));
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        assertEquals(5, typeOf(on, 0, 13));
    }

    @Test
    public void streamIsCopiedAndPageMessageReachesDart() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DispatchTask(new ByteArrayInputStream(new byte[100_000]), out, 1).run();
        assertEquals(100_000, out.size());
        new DispatchTask(new JavaScriptChannel("Print", told), "hi", 21).run();
        assertEquals(List.of(Map.of("channel", "Print", "message", "hi")), told.values);
    }

    @Test
    public void backDispatcherIsRegisteredOnCreate() {
        context.getApplicationInfo().setEnableOnBackInvokedCallback(true);
        ActivityController<o0_2> activity = Robolectric.buildActivity(o0_2.class);
        BackDispatcher back = new BackDispatcher(null);
        new DispatchTask(activity.get(), back, 4).run();
        activity.create();
        assertSame(activity.get().getOnBackInvokedDispatcher(), back.dispatcher);
        List<Pair<OnBackInvokedCallback, Integer>> registered = ReflectionHelpers.getField(back.dispatcher, "mCallbacks");
        assertTrue(registered.stream().anyMatch(callback -> callback.first == back));
    }

    @Test
    public void serialRunnerRunsInOrderOneAtATimePastFailures() throws Exception {
        SerialRunner runner = new SerialRunner(Executors.newFixedThreadPool(3));
        AtomicInteger running = new AtomicInteger();
        for (int i = 0; i < 4; i++) {
            int task = i;
            runner.execute(() -> {
                told.success(running.incrementAndGet() + ":" + task);
                running.decrementAndGet();
                assertNotEquals(1, task);
            });
        }
        Sink.await(() -> told.values.size() == 4);
        assertEquals(List.of("1:0", "1:1", "1:2", "1:3"), told.values);
    }

    @Test
    public void secondReplyIsSwallowed() {
        MethodChannel.Result once = value -> {
            if (!told.values.isEmpty()) {
                throw new IllegalStateException("Reply already submitted");
            }
            told.success(value);
        };
        new DispatchTask(once, "first", 13).run();
        new DispatchTask(once, "second", 13).run();
        assertEquals(List.of("first"), told.values);
    }

    @Test
    public void firebaseTasksCompleteFromApps() {
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").build(), "named");
        List<TaskCompletionSource<Object>> tasks = List.of(new TaskCompletionSource<>(), new TaskCompletionSource<>(), new TaskCompletionSource<>());
        new DispatchTask("named", tasks.get(0), 19).run();
        new DispatchTask(app, tasks.get(1), 20).run();
        new DispatchTask("unknown", tasks.get(2), 19).run();
        assertSame(app, tasks.get(0).getTask().getResult());
        assertSame(app, tasks.get(1).getTask().getResult());
        assertTrue(tasks.get(2).getTask().getException() instanceof IllegalStateException);
    }
}
