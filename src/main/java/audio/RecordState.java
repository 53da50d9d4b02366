/*
 * Three recorder states, each carrying the integer code the state stream publishes.
 */
package audio;

/** Recorder states; value is what Dart receives. */
public enum RecordState {
    PAUSE(0), RECORD(1), STOP(2);

    public final int value;

    RecordState(int value) {
        this.value = value;
    }
}
