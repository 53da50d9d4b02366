package activity;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** The app's back handling: runs its action on a system back once it has the activity's dispatcher. */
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
