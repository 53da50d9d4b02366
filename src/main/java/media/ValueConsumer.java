/*
 * Takes one untyped value; it serves as the listener for state and playback updates.
 */
package media;

public interface ValueConsumer {
    void accept(Object value);
}
