package dispatch;

import io.flutter.plugin.common.MethodChannel;

/** Holds the Flutter call's reply until the recordings are listed (kind 0). */
public class ResultHolder {

    public MethodChannel.Result result;

    public ResultHolder(MethodChannel.Result result) {
        this.result = result;
    }
}
