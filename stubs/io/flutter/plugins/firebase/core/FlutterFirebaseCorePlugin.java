// Stand-in for the Flutter Firebase core plugin.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public class FlutterFirebaseCorePlugin {

    public static void m(TaskCompletionSource source, String appName) {
        try {
            FlutterFirebasePluginRegistry.b(FirebaseApp.getInstance(appName), source);
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
