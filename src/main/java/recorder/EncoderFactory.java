/*
 * Builds an AAC MediaFormat from the record config and a BufferedEncoder on that format, and
 * returns both as a pair, encoder first and format second.
 */
package recorder;

import android.media.MediaFormat;

import common.ValuePair;
import encoder.BufferedEncoder;

import java.io.IOException;

public class EncoderFactory {

    public ValuePair createEncoder(RecordConfig config, RecordThread thread) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, config.sampleRate, config.channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        return new ValuePair(new BufferedEncoder(format, thread), format);
    }
}
