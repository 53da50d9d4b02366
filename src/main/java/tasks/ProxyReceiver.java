package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dispatch.DispatchTask;

/** Registered for connectivity changes on behalf of its owner; each broadcast runs kind 24. */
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
