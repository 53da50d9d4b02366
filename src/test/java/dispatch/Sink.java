package dispatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Flutter's side in tests: records what it is sent; errors as "code:message". */
final class Sink implements EventChannel.EventSink, MethodChannel.Result {

    final List<Object> values = new CopyOnWriteArrayList<>();

    @Override
    public void success(Object value) {
        values.add(value);
    }

    @Override
    public void error(String code, String message, Object details) {
        values.add(code + ":" + message);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
