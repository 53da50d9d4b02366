/*
 * Encoder lifecycle: call start, then encode chunks, then stop.
 */
package encoder;

public interface Encoder {
    void start();

    void encode(byte[] chunk);

    void stop();
}
