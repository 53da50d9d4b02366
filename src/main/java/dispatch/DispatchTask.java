/*
 * Runs one of many small deferred actions, chosen by the integer kind, on a target object and an
 * argument that each branch casts to the types it expects. A caller builds a task and passes it to
 * a thread or handler, and run then performs one step: it may send a result or event to a Flutter
 * channel, feed or stop an audio encoder, drive the recording loop, serve feature-flag variants,
 * work out the network type, or forward player video-size and wake-lock updates. The task keeps no
 * state beyond its three final fields, so running the same instance again repeats the same action.
 * Any kind outside 0 to 28 falls to the default branch, which treats the pair as a renderer
 * video-size update.
 */
package dispatch;

import core.ComponentHolder;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ComponentActivity;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import activity.BackDispatcher;
import activity.DispatcherObserver;

import audio.AudioCapture;
import audio.RecordState;

import callbacks.VariantsCallback;

import common.ValuePair;

import encoder.BufferedEncoder;
import encoder.Encoder;
import encoder.EncoderInput;

import playback.PlaybackController;

import recorder.RecordThread;

import sound.AudioManagerHolder;

import stream.DataStreamHandler;
import stream.StateStreamHandler;

import tasks.ProxyReceiver;
import tasks.SerialRunner;

import flags.AsyncRefresh;
import flags.BlockingRefresh;
import flags.FeatureFlags;
import flags.FirstTimeEvent;
import flags.FlagCallback;
import flags.PendingVariantsRequest;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import media.HandlerWrapper;
import media.NetworkTypeObserver;
import media.NetworkTypeResolver;
import media.ReadyCallback;
import media.StateHolder;
import media.StateUpdate;
import media.ValueConsumer;
import media.WakeLockUpdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import network.ServiceUnavailableException;

import player.ComponentListener;
import player.PlaybackCounters;
import player.PlayerCore;
import player.VideoSizeEvent;

import render.RendererEvents;
import render.VideoRendererHost;

import source.SourceUpdate;

import video.FrameSize;

import org.apache.tika.embedder.ExternalEmbedder;
import org.json.JSONException;

public final class DispatchTask implements Runnable {

    /**
     * Picks the branch taken in run. The casts in that branch set the types that target and
     * argument must have, and a mismatch throws ClassCastException only when the task runs, not
     * when it is built.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameters come in the order target, argument, kind, which differs from the field order.
     * For example, case 25 builds new DispatchTask(holder, flag, 26).
     */
    public DispatchTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 replies to the pending method call with the whole list as a successful
                // result.
                ResultHolder plugin = (ResultHolder) target;
                ArrayList recordings = (ArrayList) argument;
                plugin.result.success(recordings);
                break;
            case 1:
                ExternalEmbedder.a((InputStream) target, (OutputStream) argument);
                break;
            case 2:
                BufferedEncoder consumer = (BufferedEncoder) target;
                EncoderInput event = (EncoderInput) argument;
                // Kind 2 drops the input once the encoder is stopped. Otherwise it queues the
                // input and drains only when an input slot is held. An inputIndex of -1 leaves the
                // event in pending until a later drain.
                if (consumer.stopped) {
                    break;
                }
                consumer.pending.add(event);
                if (consumer.inputIndex >= 0) {
                    consumer.drain();
                }
                break;
            case 3:
                BufferedEncoder stoppingConsumer = (BufferedEncoder) target;
                // Kind 3 stores the semaphore where drain can find it, and drains at once when an
                // input slot is already held.
                stoppingConsumer.stopSignal = (Semaphore) argument;
                if (stoppingConsumer.inputIndex >= 0) {
                    stoppingConsumer.drain();
                }
                break;
            case 4:
                ComponentActivity activity = (ComponentActivity) target;
                BackDispatcher dispatcher = (BackDispatcher) argument;
                // Kind 4 ties the dispatcher to the activity's lifecycle through an observer built
                // in mode 0.
                activity.getLifecycle().addObserver(new DispatcherObserver(dispatcher, activity, 0));
                break;
            case 5:
                ((ValueConsumer) target).accept(argument);
                break;
            case 6:
                PlaybackController player = (PlaybackController) target;
                player.applyUpdate((SourceUpdate) argument);
                break;
            case 7:
                RecordThread recordThread = (RecordThread) target;
                CountDownLatch latch = (CountDownLatch) argument;
                AudioCapture recorder = null;
                Encoder encoder = null;
                try {
                    // The factory returns the encoder and its MediaFormat as a pair. The capture
                    // is built from the same config and format, so the samples it reads match what
                    // the encoder expects.
                    ValuePair encoderAndFormat = recordThread.getEncoderFactory().createEncoder(recordThread.config, recordThread);
                    encoder = (Encoder) encoderAndFormat.first;
                    MediaFormat format = (MediaFormat) encoderAndFormat.second;
                    recorder = new AudioCapture(recordThread.config, format);
                    // Capture starts before the encoder. The recorder field is set and onStarted
                    // is called before the latch is released, so a thread waiting on the latch
                    // already sees a started recorder.
                    recorder.audioRecord.startRecording();
                    encoder.start();
                    recordThread.recorder = recorder;
                    recordThread.onStarted();
                    latch.countDown();
                    while (recordThread.isRecording()) {
                        // While paused, the loop posts PAUSE and blocks on resumeSignal until a
                        // permit is released. The continue then rechecks isRecording, so a stop
                        // that happens during the pause ends the loop once the thread wakes.
                        if (recordThread.pauseRequest != null && recordThread.paused.get()) {
                            recordThread.listener.stateSink.post(RecordState.PAUSE);
                            recordThread.resumeSignal.acquire();
                            continue;
                        }
                        byte[] chunk = recorder.read();
                        // A zero-length read is skipped rather than passed to the encoder.
                        if (chunk.length == 0) {
                            continue;
                        }
                        encoder.encode(chunk);
                    }
                } catch (Exception failure) {
                    // Any failure is reported to the listener, including one during setup or an
                    // InterruptedException while waiting to resume.
                    recordThread.listener.onError(failure);
                } finally {
                    // Counting down here releases waiters even when setup throws before the
                    // countDown above. On the normal path this is a second countDown, which only
                    // lowers the count and does nothing once the count is zero.
                    latch.countDown();
                    // The field is cleared before release, so it never points at a capture that is
                    // being released.
                    recordThread.recorder = null;
                    recordThread.release(recorder, encoder);
                }
                break;
            case 8:
                DataStreamHandler listener = (DataStreamHandler) target;
                byte[] data = (byte[]) argument;
                EventChannel.EventSink dataSink = listener.sink;
                // Kind 8 sends the bytes only while a sink is attached. With no listener the chunk
                // is discarded.
                if (dataSink != null) {
                    dataSink.success(data);
                    break;
                }
                break;
            case 9:
                StateStreamHandler streamHandler = (StateStreamHandler) target;
                RecordState state = (RecordState) argument;
                EventChannel.EventSink stateSink = streamHandler.sink;
                if (stateSink != null) {
                    // Kind 9 sends the state's value field, not the enum itself.
                    stateSink.success(state.value);
                }
                break;
            case 10:
                StateStreamHandler errorHandler = (StateStreamHandler) target;
                Exception e = (Exception) argument;
                EventChannel.EventSink errorSink = errorHandler.sink;
                if (errorSink != null) {
                    // Kind 10 reports the failure with code "-1", the exception message, and the
                    // exception itself as details.
                    errorSink.error("-1", e.getMessage(), e);
                    break;
                }
                break;
            case 11:
                Context context = (Context) target;
                ReadyCallback callback = (ReadyCallback) argument;
                // Kind 11 stores the AudioManager in a shared static field before the callback
                // runs, so code reached from onReady can read it.
                AudioManagerHolder.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                callback.onReady();
                break;
            case 12:
                SerialRunner runner = (SerialRunner) target;
                Runnable runnable = (Runnable) argument;
                try {
                    // Kind 12 calls scheduleNext in the finally block, so the runner moves on even
                    // when the runnable throws. That exception still propagates after scheduling.
                    runnable.run();
                    break;
                } finally {
                    runner.scheduleNext();
                }
            case 13:
                MethodChannel.Result result = (MethodChannel.Result) target;
                try {
                    // Kind 13 ignores an IllegalStateException from success, so the task ends
                    // quietly instead of throwing.
                    result.success(argument);
                    break;
                } catch (IllegalStateException ignored) {
                    break;
                }
            case 14:
                FlagCallback flagCallback = (FlagCallback) target;
                // Kind 14 passes the argument unchanged to the flag callback.
                flagCallback.onResult(argument);
                break;
            case 15:
                FeatureFlags manager = (FeatureFlags) target;
                // Kinds 15 and 17 do the same thing: they start a fetch that reports to the given
                // callback.
                manager.fetchFlags((VariantsCallback) argument);
                break;
            case 16:
                FeatureFlags mgr = (FeatureFlags) target;
                VariantsCallback cb = (VariantsCallback) argument;
                // Variants are served from memory only when flags are loaded, no fetch is running,
                // and the mode is not BlockingRefresh with a positive interval. For example, with
                // AsyncRefresh, an interval of 60, loaded flags and no fetch running, a background
                // fetchFlags(null) starts and the current variants are delivered at once. With
                // BlockingRefresh and the same interval, control goes to the else branch.
                if (mgr.flags != null && (!(mgr.settings.refreshMode instanceof BlockingRefresh) || mgr.refreshInterval <= 0L) && !mgr.isFetching()) {
                    if ((mgr.settings.refreshMode instanceof AsyncRefresh) && mgr.refreshInterval > 0L) {
                        mgr.fetchFlags(null);
                    }
                    FeatureFlags.deliver(cb, mgr.currentVariants());
                    break;
                } else {
                    Log.d("MixpanelAPI.FeatureFlagManager", "Flags not yet servable, attempting fetch for getAllVariants...");
                    // The callback is wrapped with the manager so that variants are delivered
                    // after this fetch rather than now.
                    mgr.fetchFlags(new PendingVariantsRequest(mgr, cb));
                    break;
                }
            case 17:
                FeatureFlags flagsManager = (FeatureFlags) target;
                flagsManager.fetchFlags((VariantsCallback) argument);
                break;
            case 18:
                FeatureFlags eventFlags = (FeatureFlags) target;
                FirstTimeEvent recordEvent = (FirstTimeEvent) argument;
                try {
                    // Kind 18 logs every failure and does not rethrow it, so the task always
                    // finishes. Service and network failures are logged as warnings, and JSON and
                    // other failures as errors.
                    eventFlags.recordFirstTimeEvent(recordEvent);
                    Log.i("MixpanelAPI.FeatureFlagManager", "First-time event recorded successfully: " + recordEvent.getEventName());
                    break;
                } catch (ServiceUnavailableException unavailable) {
                    // ServiceUnavailableException is caught first, so it gets its own message even
                    // if it would also match a later catch.
                    Log.w("MixpanelAPI.FeatureFlagManager", "Recording API failed for event " + recordEvent.getEventName() + " - Service unavailable: " + unavailable.getMessage() + ". Event tracked locally but server may not be notified.", unavailable);
                    break;
                } catch (IOException ioError) {
                    Log.w("MixpanelAPI.FeatureFlagManager", "Recording API failed for event " + recordEvent.getEventName() + " - Network error: " + ioError.getMessage() + ". Event tracked locally but server may not be notified.", ioError);
                    break;
                } catch (JSONException jsonError) {
                    Log.e("MixpanelAPI.FeatureFlagManager", "Recording API failed for event " + recordEvent.getEventName() + " - Invalid request data: " + jsonError.getMessage() + ". This may indicate a bug.", jsonError);
                    break;
                } catch (Exception unexpected) {
                    Log.e("MixpanelAPI.FeatureFlagManager", "Recording API failed for event " + recordEvent.getEventName() + " - Unexpected error: " + unexpected.getClass().getName() + ": " + unexpected.getMessage(), unexpected);
                    break;
                }
            case 19:
                String pluginId = (String) target;
                TaskCompletionSource completionSource = (TaskCompletionSource) argument;
                // Kinds 19 and 20 hand a completion source to a static Firebase plugin helper,
                // together with the plugin id or the app.
                FlutterFirebaseCorePlugin.m(completionSource, pluginId);
                break;
            case 20:
                FirebaseApp firebaseApp = (FirebaseApp) target;
                TaskCompletionSource completionSource2 = (TaskCompletionSource) argument;
                FlutterFirebasePluginRegistry.b(firebaseApp, completionSource2);
                break;
            case 21:
                // Kind 21 passes the channel and the message string to a static helper on
                // JavaScriptChannel.
                JavaScriptChannel.a((JavaScriptChannel) target, (String) argument);
                break;
            case 22:
                StateHolder stateHolder = (StateHolder) target;
                Function op = (Function) argument;
                // Kind 22 applies the function to the current state and stores the result. It then
                // posts that same value as a StateUpdate.
                Object appliedResult = op.apply(stateHolder.state);
                stateHolder.state = appliedResult;
                HandlerWrapper helper = stateHolder.handlerWrapper;
                // The update is posted only while the handler's looper thread is alive. If that
                // thread has died, the state still changes but no one is notified.
                if (helper.handler.getLooper().getThread().isAlive()) {
                    helper.post(new StateUpdate(stateHolder, appliedResult, 1));
                }
                break;
            case 23:
                NetworkTypeObserver receiver = (NetworkTypeObserver) target;
                Context ctx = (Context) argument;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Kind 23 wraps the observer in a ProxyReceiver built in mode 2, which stores the
                // observer as its owner. Case 24 reads that owner back when a connectivity
                // broadcast arrives.
                ProxyReceiver wrapper = new ProxyReceiver(receiver, 2);
                ctx.registerReceiver(wrapper, filter);
                break;
            case 24:
                ProxyReceiver networkReceiver = (ProxyReceiver) target;
                Context receiverContext = (Context) argument;
                NetworkTypeObserver observer = (NetworkTypeObserver) networkReceiver.owner;
                ConnectivityManager cm = (ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Maps the active connection to a network type code; stays 0 when it can't be read
                int netType = 0;
                // The labeled block lets an early exit keep the code set so far. A
                // SecurityException leaves 0, and no active network or a network that is not
                // connected gives 1.
                detect:
                if (cm != null) {
                    NetworkInfo ni;
                    try {
                        ni = cm.getActiveNetworkInfo();
                    } catch (SecurityException denied) {
                        break detect;
                    }
                    if (ni == null || !ni.isConnected()) {
                        netType = 1;
                        break detect;
                    }
                    // Types 0, 4 and 5 are classified by subtype: subtype 1 or 2 gives 3, 13 gives
                    // 5, 18 gives 2, and a subtype not listed, such as 16, gives 6. Among the
                    // other types, 1 gives 2, 6 gives 5, 9 gives 7, and any other type gives 8.
                    switch (ni.getType()) {
                        case 0:
                        case 4:
                        case 5:
                            switch (ni.getSubtype()) {
                                case 1:
                                case 2:
                                    netType = 3;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    netType = 4;
                                    break;
                                case 13:
                                    netType = 5;
                                    break;
                                case 18:
                                    netType = 2;
                                    break;
                                case 20:
                                    // Subtype 20 gives 9 only on Android Q or newer. On older
                                    // versions it stays 0.
                                    netType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 9 : 0;
                                    break;
                                default:
                                    netType = 6;
                                    break;
                            }
                            break;
                        case 1:
                            netType = 2;
                            break;
                        case 6:
                            netType = 5;
                            break;
                        case 9:
                            netType = 7;
                            break;
                        default:
                            netType = 8;
                            break;
                    }
                }
                // On Android S or newer, a code of 5 is passed to NetworkTypeResolver together
                // with the observer instead of being reported directly. Every other code goes
                // straight to the observer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && netType == 5) {
                    NetworkTypeResolver.resolve(receiverContext, observer);
                } else {
                    observer.onNetworkTypeChanged(netType);
                }
                break;
            case 25:
                WakeLockUpdate update = (WakeLockUpdate) target;
                AtomicBoolean releasePending = (AtomicBoolean) argument;
                ComponentHolder wakeLockHolder = update.holder;
                // Kind 25 starts a release thread only when the flag is set. That thread runs a
                // kind 26 task with the same holder and the same flag object.
                if (releasePending.get()) {
                    DispatchTask releaseTask = new DispatchTask(wakeLockHolder, releasePending, 26);
                    new Thread(releaseTask, "ExoPlayer:WakeLockManager").start();
                    break;
                }
                break;
            case 26:
                ComponentHolder lockHolder = (ComponentHolder) target;
                AtomicBoolean releaseFlag = (AtomicBoolean) argument;
                // Kind 26 locks the holder and checks the flag again inside the lock, because the
                // flag can change between scheduling and running. A null wake lock is skipped.
                synchronized (lockHolder) {
                    if (releaseFlag.get()) {
                        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) lockHolder.component;
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                }
                break;
            case 27:
                ComponentHolder rendererHolder = (ComponentHolder) target;
                FrameSize newSize = (FrameSize) argument;
                ((VideoRendererHost) rendererHolder.component).eventListener.onVideoSizeChanged(newSize);
                break;
            case 28:
                RendererEvents handler = (RendererEvents) target;
                PlaybackCounters playback = (PlaybackCounters) argument;
                ComponentListener rendererListener = handler.listener;
                PlayerCore playerCore = rendererListener.owner;
                // Kind 28 forwards the playback counters to the analytics of the player that owns
                // the listener.
                ComponentHolder.forward(playerCore.analytics, playback);
                break;
            default:
                RendererEvents sizeHandler = (RendererEvents) target;
                FrameSize frameSize = (FrameSize) argument;
                ComponentListener componentListener = sizeHandler.listener;
                PlayerCore core = componentListener.owner;
                // Any kind not matched above reaches this branch, so an unexpected kind fails on
                // the casts here. The size is stored before event 25 is sent, so listeners that
                // read videoSize see the new value.
                core.videoSize = frameSize;
                core.listeners.sendEvent(25, new VideoSizeEvent(frameSize));
                break;
        }
    }
}
