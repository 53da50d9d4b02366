package source;

/** A new source state for playback (kind 6). */
public class SourceUpdate {

    public final Object state;

    public SourceUpdate(Object state) {
        this.state = state;
    }
}
