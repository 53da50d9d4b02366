/*
 * Robolectric tests that build DispatchTask from a target, an argument and a kind, run it
 * directly, and check each kind's effect on the recorder, flags, media, network, streams,
 * activity, executor, replies and Firebase code. Work that lands on other threads or on the main
 * looper is awaited through await.
 */
package dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.*;
import android.app.*;
import android.content.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.telephony.*;
import android.util.Log;
import androidx.core.app.ComponentActivity;
import callbacks.*;
import com.google.android.gms.tasks.*;
import com.google.firebase.*;
import core.*;
import flags.*;
import flags.FeatureFlags;
import flagservice.*;
import io.flutter.plugin.common.*;
import io.flutter.plugins.webviewflutter.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.function.*;
import media.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import player.*;
import playback.*;
import recorder.*;
import render.*;
import source.*;
import stream.*;
import tasks.*;
import video.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {

    /**
     * A fake event sink and method reply that records successes, and errors as code:message
     * strings, in a thread-safe list.
     */
    static final class Sink implements EventChannel.EventSink, MethodChannel.Result {
        final List<Object> values = new CopyOnWriteArrayList<>();

        @Override
        public void success(Object value) {
            values.add(value);
        }

        @Override
        public void error(String code, String message, Object details) {
            values.add(code + ":" + message);
        }
    }

    private final Sink told = new Sink(), data = new Sink();
    private final Application context = RuntimeEnvironment.getApplication();
    private final StateStreamHandler stateHandler = new StateStreamHandler();
    private final DataStreamHandler dataHandler = new DataStreamHandler();
    /**
     * Records 16 kHz mono at 32000 bit/s, reporting to the two stream handlers.
     */
    private final RecordThread recording = new RecordThread(new RecordConfig(16000, 1, 32000), new RecordListener(stateHandler, dataHandler));
    private final VariantsCallback callback = told::success;
    private FlagService service;

    /**
     * Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper each time
     * so posted tasks run; it fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void run(Object target, Object argument, int kind) {
        new DispatchTask(target, argument, kind).run();
    }

    /**
     * Registers a fake AAC encoder with bufferSize-byte buffers that copies input to output, then
     * attaches both sinks.
     */
    private void listenWithCodec(int bufferSize) {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, (in, out) -> out.put(in)));
        stateHandler.onListen(null, told);
        dataHandler.onListen(null, data);
    }

    @Test
    public void recordsPausesResumesAndStops() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Each read stamps a rising counter into the chunk's first byte and reports a full buffer,
        // so pauses show as a still counter.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                buffer[offset] = (byte) reads.incrementAndGet();
                return size;
            }
        });
        listenWithCodec(1 << 16);
        recording.start();
        // 1 is the RECORD code, and the first chunk carries count 1 because the pass-through codec
        // keeps its bytes.
        await(() -> told.values.contains(1) && !data.values.isEmpty());
        assertEquals(1, ((byte[]) data.values.get(0))[0]);
        recording.pause();
        await(() -> told.values.contains(0));
        int pausedAt = reads.get();
        Thread.sleep(100);
        assertEquals(pausedAt, reads.get());
        recording.resume();
        await(() -> reads.get() > pausedAt);
        recording.stop();
        // STOP adds 2, giving RECORD, PAUSE, STOP in order.
        await(() -> told.values.size() == 3);
        assertEquals(List.of(1, 0, 2), told.values);
    }

    @Test
    public void codecFailureReachesStateSinkAndReleasesStart() throws Exception {
        // A buffer size of -1 makes the fake codec fail, and cancelling leaves the data sink null.
        listenWithCodec(-1);
        dataHandler.onCancel(null);
        // Returning here shows the start latch is counted down even on failure; otherwise start
        // would block forever.
        recording.start();
        dataHandler.post(new byte[1]);
        await(() -> told.values.size() == 2);
        // The codec error reaches told first, with code -1, and STOP follows.
        assertTrue(told.values.get(0).toString().startsWith("-1:"));
        assertEquals(2, told.values.get(1));
        assertEquals(0, data.values.size());
    }

    @Test
    public void repliesWithRecordingsAndSetsAudioManagerBeforeReady() {
        ResultHolder holder = new ResultHolder();
        holder.result = told;
        ArrayList<String> recordings = new ArrayList<>();
        run(holder, recordings, 0);
        // The ready callback reads the static when it is called, so the expected value proves kind
        // 11 assigns the AudioManager before ready.
        run(context, (ReadyCallback) () -> told.success(sound.AudioManagerHolder.audioManager), 11);
        assertEquals(List.of(recordings, context.getSystemService(Context.AUDIO_SERVICE)), told.values);
    }

    /**
     * Starts a fresh local service that serves beta on, and can preload beta off, so a reply shows
     * whether the flags came from a fetch.
     */
    private FeatureFlags flags(Object mode, long interval, boolean loaded) throws Exception {
        service = new FlagService();
        service.flags = "{\"beta\":\"on\"}";
        FeatureFlags flags = new FeatureFlags();
        flags.settings.refreshMode = mode;
        flags.settings.serviceUrl = service.url();
        flags.refreshInterval = interval;
        flags.flags = loaded ? new JSONObject("{\"beta\":\"off\"}") : null;
        told.values.clear();
        return flags;
    }

    /**
     * Requests variants with kind 16, waits for the reply and for any background fetch to end,
     * then stops the service.
     */
    private Object servedBeta(FeatureFlags flags) throws Exception {
        run(flags, callback, 16);
        await(() -> told.values.size() == 1 && !flags.isFetching());
        service.server.stop(0);
        return ((JSONObject) told.values.get(0)).get("beta");
    }

    @Test
    public void fetchLoadsFlagsOrReportsFailure() throws Exception {
        FeatureFlags flags = flags(null, 0, false);
        // Kind 15 fetches and loads beta on, replying true; kind 17 below, with the service down,
        // replies false.
        run(flags, callback, 15);
        await(() -> told.values.size() == 1);
        assertEquals("on", flags.flags.get("beta"));
        service.server.stop(0);
        run(flags, callback, 17);
        await(() -> told.values.size() == 2);
        assertEquals(List.of(true, false), told.values);
    }

    @Test
    public void allVariantsAreServedAtOnceOrAfterFetch() throws Exception {
        // Async refresh serves the preloaded off at once, while its background fetch still loads
        // on.
        FeatureFlags async = flags(new AsyncRefresh(), 60, true);
        assertEquals("off", servedBeta(async));
        assertEquals("on", async.flags.get("beta"));
        // With no mode and no interval, the preloaded flags are served and nothing refetches them.
        FeatureFlags loaded = flags(null, 0, true);
        assertEquals("off", servedBeta(loaded));
        assertEquals("off", loaded.flags.get("beta"));
        // Blocking refresh with a positive interval waits for the fetch and serves on.
        assertEquals("on", servedBeta(flags(new BlockingRefresh(), 60, true)));
    }

    @Test
    public void firstTimeEventReachesServiceAndFailuresAreOnlyLogged() throws Exception {
        FeatureFlags flags = flags(null, 0, false);
        // The first event succeeds and logs info; the 503 and the stopped service each only log a
        // warning.
        run(flags, new FirstTimeEvent("signup"), 18);
        service.unavailable = true;
        run(flags, new FirstTimeEvent("late"), 18);
        service.server.stop(0);
        run(flags, new FirstTimeEvent("down"), 18);
        assertEquals(List.of("{\"event\":\"signup\"}"), service.events);
        assertEquals(List.of(Log.INFO, Log.WARN, Log.WARN), ShadowLog.getLogsForTag("MixpanelAPI.FeatureFlagManager").stream().map(log -> log.type).toList());
    }

    @Test
    public void valueAndSourceUpdateReachTheirListeners() {
        // Kind 5 hands the value to a consumer; kind 6 stores and publishes a source update.
        run((ValueConsumer) told::success, "v", 5);
        PlaybackController controller = new PlaybackController(told::success);
        run(controller, new SourceUpdate("s"), 6);
        assertEquals("s", controller.sourceState);
        assertEquals(List.of("v", "s"), told.values);
    }

    @Test
    public void stateIsPublishedOnHandlerThreadWhileItLives() throws Exception {
        HandlerThread thread = new HandlerThread("state");
        thread.start();
        StateHolder holder = new StateHolder();
        holder.state = 1;
        holder.handlerWrapper = new HandlerWrapper(new Handler(thread.getLooper()));
        holder.listener = state -> told.success(Thread.currentThread().getName() + state);
        for (int i = 0; i < 2; i++) {
            // Kind 22 applies the function and posts the result; the second pass makes 3 after the
            // looper has quit, so nothing is published.
            run(holder, (Function<Object, Object>) state -> (Integer) state + 1, 22);
            await(() -> told.values.size() == 1);
            thread.quitSafely();
            thread.join();
        }
        assertEquals(3, holder.state);
        assertEquals(List.of("state2"), told.values);
    }

    @Test
    public void wakeLockIsReleasedOnlyWhileFlagIsSet() throws Exception {
        PowerManager.WakeLock lock = context.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        lock.acquire();
        ComponentHolder holder = new ComponentHolder(lock);
        // With the flag false, neither kind releases the lock, and kind 26 tolerates a null
        // component.
        run(new WakeLockUpdate(holder), new AtomicBoolean(false), 25);
        run(holder, new AtomicBoolean(false), 26);
        run(new ComponentHolder(null), new AtomicBoolean(true), 26);
        assertTrue(lock.isHeld());
        // Only a true flag lets kind 25 release the lock, possibly later, which is why await is
        // needed.
        run(new WakeLockUpdate(holder), new AtomicBoolean(true), 25);
        await(() -> !lock.isHeld());
    }

    @Test
    public void videoSizeAndCountersReachThePlayer() {
        PlayerCore core = new PlayerCore();
        RendererEvents events = new RendererEvents(new Handler(Looper.getMainLooper()), new ComponentListener(core));
        core.listeners.add((event, data) -> told.success(event + ":" + ((VideoSizeEvent) data).size.width));
        FrameSize size = new FrameSize(640, 480);
        // The size travels through the host's RendererEvents and its main-looper post, reaching
        // the player as event 25.
        run(new ComponentHolder(new VideoRendererHost(events)), size, 27);
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackCounters counters = new PlaybackCounters();
        run(events, counters, 28);
        assertSame(size, core.videoSize);
        assertEquals(List.of("25:640", counters), List.of(told.values.get(0), core.analytics.get(0)));
    }

    /**
     * Sets the active network, then runs kind 24 through a kind 2 ProxyReceiver and idles the main
     * looper, where the telephony callback arrives.
     */
    private Object typeOf(NetworkInfo network) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        told.values.clear();
        run(new ProxyReceiver((NetworkTypeObserver) told::success, 2), context, 24);
        shadowOf(Looper.getMainLooper()).idle();
        return told.values.get(0);
    }

    @Test
    public void connectivityBroadcastReportsType() {
        run((NetworkTypeObserver) told::success, context, 23);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's default active network is mobile EDGE.
        assertEquals(List.of(3), told.values);
    }

    @Test
    public void connectionsMapToTypeCodes() {
        assertEquals(1, typeOf(null));
        // Each case gives the network type, the subtype and the expected code; no active network
        // gives 1.
        int[][] cases = {{1, 0, 2}, {9, 0, 7}, {7, 0, 8}, {0, 1, 3}, {0, 3, 4}, {0, 18, 2}, {0, 20, 9}, {0, 99, 6}, {0, 13, 10}, {0, 13, 5}};
        for (int[] c : cases) {
            // Only cases expecting 10 set a non-standalone 5G override; the others get 0, which
            // the resolver reports as 5, and this separates the two subtype 13 cases.
            int override = c[2] == 10 ? TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA : 0;
            shadowOf(context.getSystemService(TelephonyManager.class)).setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, override));
            assertEquals(c[2], typeOf(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, true)));
        }
    }

    @Test
    public void streamIsCopiedAndPageMessageReachesDart() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Kind 1 copies all 100000 bytes, and kind 21 forwards a page message as a channel and
        // message map.
        run(new ByteArrayInputStream(new byte[100_000]), out, 1);
        assertEquals(100_000, out.size());
        run(new JavaScriptChannel("Print", told), "hi", 21);
        assertEquals(List.of(Map.of("channel", "Print", "message", "hi")), told.values);
    }

    @Test
    public void backDispatcherGetsActivityDispatcherOnCreate() {
        ActivityController<ComponentActivity> activity = Robolectric.buildActivity(ComponentActivity.class);
        BackDispatcher back = new BackDispatcher(null);
        // Kind 4 runs before create; after create, the back dispatcher must hold the activity's
        // dispatcher.
        run(activity.get(), back, 4);
        activity.create();
        assertSame(activity.get().getOnBackInvokedDispatcher(), back.dispatcher);
    }

    @Test
    public void serialRunnerRunsInOrderOneAtATimePastFailures() throws Exception {
        // There are three pool threads, yet the 1: prefix on every entry shows only one task ran
        // at a time.
        SerialRunner runner = new SerialRunner(Executors.newFixedThreadPool(3));
        AtomicInteger running = new AtomicInteger();
        for (int i = 0; i < 4; i++) {
            int task = i;
            runner.execute(() -> {
                told.success(running.incrementAndGet() + ":" + task);
                running.decrementAndGet();
                // Task 1 throws, yet tasks 2 and 3 still run.
                assertNotEquals(1, task);
            });
        }
        await(() -> told.values.size() == 4);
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
        run(once, "first", 13);
        // Kind 13 swallows the exception from the second reply.
        run(once, "second", 13);
        assertEquals(List.of("first"), told.values);
    }

    @Test
    public void firebaseTasksCompleteFromApps() {
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), "named");
        TaskCompletionSource<Object> named = new TaskCompletionSource<>(), given = new TaskCompletionSource<>(), unknown = new TaskCompletionSource<>();
        // Kind 19 finds an app by name and kind 20 uses the given app, completing each task with
        // it; an unknown name fails with IllegalStateException.
        run("named", named, 19);
        run(app, given, 20);
        run("unknown", unknown, 19);
        assertEquals(List.of(app, app), List.of(named.getTask().getResult(), given.getTask().getResult()));
        assertTrue(unknown.getTask().getException() instanceof IllegalStateException);
    }
}
