/*
 * Adds state and error posting to the data stream handler; both go through the same main-looper
 * handler and sink.
 */
package stream;

import audio.RecordState;
import dispatch.DispatchTask;

public class StateStreamHandler extends DataStreamHandler {

    public void post(RecordState state) {
        main.post(new DispatchTask(this, state, 9));
    }

    public void onError(Exception failure) {
        main.post(new DispatchTask(this, failure, 10));
    }
}
