/*
 * A thin holder for a Handler; post forwards a runnable to that handler's looper.
 */
package media;

import android.os.Handler;

public class HandlerWrapper {

    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
