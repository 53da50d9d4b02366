package stream;

import audio.RecordState;
import dispatch.DispatchTask;

/** The Dart stream of record states (kind 9) and failures (kind 10), sent on the main thread. */
public class StateStreamHandler extends DataStreamHandler {

    public void post(RecordState state) {
        main.post(new DispatchTask(this, state, 9));
    }

    public void onError(Exception failure) {
        main.post(new DispatchTask(this, failure, 10));
    }
}
