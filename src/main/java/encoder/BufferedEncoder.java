/*
 * Feeds PCM chunks to an asynchronous AAC MediaCodec and hands encoded frames to the recorder's
 * data stream. Each chunk is stamped in microseconds and posted to the encoder thread, where it
 * waits in pending until onInputBufferAvailable supplies an index that drain fills. stop must
 * follow start: it posts an end-of-stream request, blocks until that flag comes out of the codec,
 * then releases the codec and the thread.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import dispatch.DispatchTask;
import recorder.RecordThread;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.Semaphore;

/** AAC MediaCodec in async mode; its input queue is touched only on its own HandlerThread. */
public class BufferedEncoder extends MediaCodec.Callback implements Encoder {

    public final ArrayDeque<EncoderInput> pending = new ArrayDeque<>();
    /**
     * True before start, and true again once end of stream has been output; stop uses it to skip
     * waiting.
     */
    public boolean stopped = true;
    /**
     * -1 means no codec input buffer is held; drain resets it after queuing, so the same buffer is
     * never queued twice.
     */
    public int inputIndex = -1;
    /**
     * When non-null, drain queues end of stream once pending is empty, and the end-of-stream
     * output releases it to wake stop.
     */
    public Semaphore stopSignal;
    private final MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
    private final HandlerThread thread = new HandlerThread("AudioEncoder");
    private final Handler handler;
    private final RecordThread owner;

    public BufferedEncoder(MediaFormat format, RecordThread owner) throws IOException {
        this.owner = owner;
        thread.start();
        handler = new Handler(thread.getLooper());
        codec.setCallback(this, handler);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    public void start() {
        codec.start();
        stopped = false;
    }

    @Override
    public void encode(byte[] chunk) {
        handler.post(new DispatchTask(this, new EncoderInput(chunk, System.nanoTime() / 1000), 2));
    }

    @Override
    public void stop() {
        // If the encoder is already stopped, no end-of-stream output will come, so a single
        // starting permit lets acquire return at once.
        Semaphore done = new Semaphore(stopped ? 1 : 0);
        handler.post(new DispatchTask(this, done, 3));
        done.acquireUninterruptibly();
        codec.release();
        thread.quitSafely();
    }

    public void drain() {
        EncoderInput input = pending.poll();
        if (input != null) {
            codec.getInputBuffer(inputIndex).put(input.chunk);
            codec.queueInputBuffer(inputIndex, 0, input.chunk.length, input.timeUs, 0);
        } else if (stopSignal != null) {
            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            return;
        }
        inputIndex = -1;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        inputIndex = index;
        drain();
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        // Empty buffers and codec-config buffers are released without being forwarded.
        if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            byte[] bytes = new byte[info.size];
            codec.getOutputBuffer(index).get(bytes);
            owner.listener.dataSink.post(bytes);
        }
        codec.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            stopped = true;
            stopSignal.release();
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        owner.listener.onError(e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}
