// Stand-in for the Flutter Firebase plugin registry.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public class FlutterFirebasePluginRegistry {

    public static void b(FirebaseApp app, TaskCompletionSource source) {
        source.setResult(app);
    }
}
