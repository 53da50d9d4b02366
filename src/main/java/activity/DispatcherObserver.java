/*
 * A lifecycle observer that waits for the activity's ON_CREATE event and only then hands the
 * activity's back dispatcher to the BackDispatcher, so registration follows creation; it ignores
 * all other events.
 */
package activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class DispatcherObserver implements LifecycleEventObserver {

    public final BackDispatcher dispatcher;
    public final Activity activity;

    public DispatcherObserver(BackDispatcher dispatcher, Activity activity, int kind) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            dispatcher.setDispatcher(activity.getOnBackInvokedDispatcher());
        }
    }
}
