/*
 * Stores the latest source state before notifying the listener, so the listener already sees the
 * new sourceState.
 */
package playback;

import media.ValueConsumer;
import source.SourceUpdate;

public class PlaybackController {

    public volatile Object sourceState;
    private final ValueConsumer listener;

    public PlaybackController(ValueConsumer listener) {
        this.listener = listener;
    }

    public void applyUpdate(SourceUpdate update) {
        sourceState = update.state;
        listener.accept(update.state);
    }
}
