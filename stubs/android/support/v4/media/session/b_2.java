// Stand-in for the app's logger, onto android.util.Log.
package android.support.v4.media.session;

import android.util.Log;

public class b_2 {

    public static void G(String tag, String message) {
        Log.d(tag, message);
    }

    public static void W(String tag, String message) {
        Log.i(tag, message);
    }

    public static void Y(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void n(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
