/*
 * Adapts a Runnable to the platform back callback: once setDispatcher receives an activity's
 * OnBackInvokedDispatcher, it registers itself at default priority, and each back gesture then
 * runs the stored action.
 */
package activity;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class BackDispatcher implements OnBackInvokedCallback {

    public OnBackInvokedDispatcher dispatcher;
    private final Runnable action;

    public BackDispatcher(Runnable action) {
        this.action = action;
    }

    public void setDispatcher(OnBackInvokedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this);
    }

    @Override
    public void onBackInvoked() {
        action.run();
    }
}
