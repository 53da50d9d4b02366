/*
 * Reports a network type code. It registers a TelephonyCallback for display info on the main
 * executor and unregisters after the first update, so each call reports once per registration; a
 * registration failure reports 5 straight away.
 */
package media;

import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

/** From API 31, tells 5G non-standalone (10) from 4G (5) by the telephony display info. */
public class NetworkTypeResolver {

    public static void resolve(Context context, NetworkTypeObserver observer) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A local class so the listener can capture telephony and unregister itself.
        class Listener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
                int type = info.getOverrideNetworkType();
                // NR advanced also maps to 10; every other override, including none, maps to 5.
                observer.onNetworkTypeChanged(type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                        || type == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED ? 10 : 5);
                telephony.unregisterTelephonyCallback(this);
            }
        }
        try {
            telephony.registerTelephonyCallback(context.getMainExecutor(), new Listener());
        } catch (RuntimeException unreadable) {
            // No TelephonyManager, or no permission to read it.
            observer.onNetworkTypeChanged(5);
        }
    }
}
