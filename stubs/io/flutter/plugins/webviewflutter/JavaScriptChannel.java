// Stand-in for the web view plugin's JavaScript channel.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

public class JavaScriptChannel {

    public final String name;
    public final EventChannel.EventSink sink;

    public JavaScriptChannel(String name, EventChannel.EventSink sink) {
        this.name = name;
        this.sink = sink;
    }

    public static void a(JavaScriptChannel channel, String message) {
        channel.sink.success(Map.of("channel", channel.name, "message", message));
    }
}
