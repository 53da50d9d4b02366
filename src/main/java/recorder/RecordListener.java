/*
 * Routes recorder output: states and errors go to the state stream, and encoded bytes go to the
 * data stream.
 */
package recorder;

import stream.DataStreamHandler;
import stream.StateStreamHandler;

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
