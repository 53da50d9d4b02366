package dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.*;
import android.os.Looper;
import android.view.Surface;
import audio.RecordState;
import encoder.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import recorder.*;
import sound.AudioManagerHolder;
import stream.*;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final Sink states = new Sink(), data = new Sink();
    private final StateStreamHandler stateHandler = new StateStreamHandler();
    private final DataStreamHandler dataHandler = new DataStreamHandler();
    private final RecordThread recording = new RecordThread(new RecordConfig(16000, 1, 32000), new RecordListener(stateHandler, dataHandler));

    private void listenWithCodec(ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, codec));
        stateHandler.onListen(null, states);
        dataHandler.onListen(null, data);
    }

    @Test
    public void recordsPausesResumesAndStops() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                buffer[offset] = 7;
                return size;
            }
        });
        listenWithCodec((in, out) -> out.put(in));
        recording.start();
        Sink.await(() -> states.values.contains(1) && !data.values.isEmpty());
        assertEquals(7, ((byte[]) data.values.get(0))[0]);
        recording.pause();
        Sink.await(() -> states.values.contains(0));
        int pausedAt = reads.get();
        Thread.sleep(100);
        assertEquals(pausedAt, reads.get());
        recording.resume();
        Sink.await(() -> reads.get() > pausedAt);
        recording.stop();
        Sink.await(() -> states.values.size() == 3);
        assertEquals(List.of(1, 0, 2), states.values);
    }

    @Test
    public void codecFailureReachesStateSinkAndReleasesStart() throws Exception {
        listenWithCodec(new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalStateException("no codec");
            }
        });
        recording.start();
        Sink.await(() -> states.values.size() == 2);
        assertEquals(List.of("-1:no codec", 2), states.values);
    }

    @Test
    public void inputWaitsForBufferAndIsDroppedOnceStopped() throws Exception {
        listenWithCodec((in, out) -> out.put(in));
        BufferedEncoder encoder = new BufferedEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), recording);
        EncoderInput input = new EncoderInput(new byte[1], 0);
        new DispatchTask(encoder, input, 2).run();
        encoder.stopped = true;
        new DispatchTask(encoder, input, 2).run();
        assertEquals(List.of(input), new ArrayList<>(encoder.pending));
    }

    @Test
    public void streamsSendToTheirSinksAndDropWithout() {
        dataHandler.post(new byte[] {1});
        shadowOf(Looper.getMainLooper()).idle();
        listenWithCodec(null);
        dataHandler.post(new byte[] {2});
        stateHandler.post(RecordState.RECORD);
        stateHandler.onError(new Exception("boom"));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {2}, (byte[]) data.values.get(0));
        assertEquals(1, data.values.size());
        assertEquals(List.of(1, "-1:boom"), states.values);
    }

    @Test
    public void repliesWithRecordingsAndSetsAudioManagerBeforeReady() {
        ArrayList<String> recordings = new ArrayList<>(List.of("a.m4a"));
        new DispatchTask(new ResultHolder(states), recordings, 0).run();
        Context context = RuntimeEnvironment.getApplication();
        new DispatchTask(context, (media.ReadyCallback) () -> states.success(AudioManagerHolder.audioManager), 11).run();
        assertEquals(List.of(recordings, context.getSystemService(Context.AUDIO_SERVICE)), states.values);
    }
}
