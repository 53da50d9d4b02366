package recorder;

import stream.DataStreamHandler;
import stream.StateStreamHandler;

/** Where a recording's states, encoded bytes and failures go: the Dart streams. */
public class RecordListener {

    public final StateStreamHandler stateSink;
    public final DataStreamHandler dataSink;

    public RecordListener(StateStreamHandler stateSink, DataStreamHandler dataSink) {
        this.stateSink = stateSink;
        this.dataSink = dataSink;
    }

    public void onError(Exception failure) {
        stateSink.onError(failure);
    }
}
