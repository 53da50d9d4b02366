// Stand-in for Flutter's MethodChannel.
package io.flutter.plugin.common;

public final class MethodChannel {

    /**
     * Flutter's Result also has error and notImplemented; this stub does not.
     */
    public interface Result {
        void success(Object result);
    }
}
