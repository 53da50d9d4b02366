/*
 * An immutable carrier of a new source state for PlaybackController.
 */
package source;

public class SourceUpdate {

    public final Object state;

    public SourceUpdate(Object state) {
        this.state = state;
    }
}
