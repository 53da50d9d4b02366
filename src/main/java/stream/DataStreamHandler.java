/*
 * A Flutter event-channel handler: the sink is set while Dart listens and cleared on cancel, and
 * post hands data to a task run on the main looper.
 */
package stream;

import android.os.Handler;
import android.os.Looper;

import dispatch.DispatchTask;
import io.flutter.plugin.common.EventChannel;

public class DataStreamHandler implements EventChannel.StreamHandler {

    public volatile EventChannel.EventSink sink;
    final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }

    public void post(byte[] data) {
        main.post(new DispatchTask(this, data, 8));
    }
}
