/*
 * A mutable slot that holds a Flutter method-channel reply until something uses it.
 */
package dispatch;

import io.flutter.plugin.common.MethodChannel;

public class ResultHolder {

    public MethodChannel.Result result;
}
