/*
 * Wraps a microphone AudioRecord for 16-bit PCM, taking the sample rate from the encoder's
 * MediaFormat and mono or stereo from the config.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import recorder.RecordConfig;

import java.util.Arrays;

public class AudioCapture {

    public final AudioRecord audioRecord;
    private final byte[] buffer;

    public AudioCapture(RecordConfig config, MediaFormat format) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = config.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        buffer = new byte[AudioRecord.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT)];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channels, AudioFormat.ENCODING_PCM_16BIT, buffer.length * 2);
    }

    public byte[] read() {
        // A negative read, which is an error code, clamps to 0 and yields an empty array; copying
        // keeps later reads from overwriting chunks already returned.
        return Arrays.copyOf(buffer, Math.max(0, audioRecord.read(buffer, 0, buffer.length)));
    }
}
