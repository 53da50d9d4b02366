/*
 * One PCM chunk together with its presentation time in microseconds.
 */
package encoder;

public class EncoderInput {

    public final byte[] chunk;
    public final long timeUs;

    public EncoderInput(byte[] chunk, long timeUs) {
        this.chunk = chunk;
        this.timeUs = timeUs;
    }
}
