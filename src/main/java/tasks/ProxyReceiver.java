/*
 * A broadcast receiver that, for each broadcast, runs a task with the context synchronously on the
 * receiving thread, keeping owner and kind for that task.
 */
package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dispatch.DispatchTask;

public class ProxyReceiver extends BroadcastReceiver {

    public final Object owner;
    public final int kind;

    public ProxyReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new DispatchTask(this, context, 24).run();
    }
}
