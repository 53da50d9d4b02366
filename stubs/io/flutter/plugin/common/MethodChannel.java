// Stand-in for Flutter's MethodChannel: only the reply interface the plugin code calls.
package io.flutter.plugin.common;

public final class MethodChannel {

    public interface Result {
        void success(Object result);
    }
}
