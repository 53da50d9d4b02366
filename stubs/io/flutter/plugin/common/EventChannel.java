// Stand-in for Flutter's EventChannel.
package io.flutter.plugin.common;

public final class EventChannel {

    /**
     * Flutter's EventSink also has endOfStream; this stub does not.
     */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }
}
