/*
 * Immutable recording settings: sample rate, channel count (where 1 means mono) and bit rate.
 */
package recorder;

public class RecordConfig {

    public final int sampleRate;
    public final int channels;
    public final int bitRate;

    public RecordConfig(int sampleRate, int channels, int bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
    }
}
