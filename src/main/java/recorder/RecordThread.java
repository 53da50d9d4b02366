/*
 * Controls the recording worker thread. start launches the worker and blocks until a latch is
 * counted down. pause and resume hand off through a flag and a semaphore. stop clears recording,
 * wakes a paused worker and joins it, and release frees the recorder and encoder and then posts
 * STOP.
 */
package recorder;

import audio.AudioCapture;
import audio.RecordState;
import dispatch.DispatchTask;
import encoder.Encoder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordThread {

    public final RecordConfig config;
    public final RecordListener listener;
    public volatile AudioCapture recorder;
    public final AtomicBoolean paused = new AtomicBoolean();
    public volatile RecordState pauseRequest;
    /**
     * Released only when resume finds paused set, so repeated resumes add at most one permit.
     */
    public final Semaphore resumeSignal = new Semaphore(0);
    private volatile boolean recording;
    private Thread thread;

    public RecordThread(RecordConfig config, RecordListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public EncoderFactory getEncoderFactory() {
        return new EncoderFactory();
    }

    public void start() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        recording = true;
        thread = new Thread(new DispatchTask(this, latch, 7));
        thread.start();
        latch.await();
    }

    public void pause() {
        pauseRequest = RecordState.PAUSE;
        paused.set(true);
    }

    public void resume() {
        if (paused.getAndSet(false)) {
            resumeSignal.release();
        }
    }

    public void stop() throws InterruptedException {
        // resume runs after recording is cleared, so a worker waiting on resumeSignal is released
        // before join waits for the thread.
        recording = false;
        resume();
        thread.join();
    }

    public boolean isRecording() {
        return recording;
    }

    public void onStarted() {
        listener.stateSink.post(RecordState.RECORD);
    }

    /**
     * Either argument may be null and is then skipped; STOP is posted whatever was released.
     */
    public void release(AudioCapture recorder, Encoder encoder) {
        recording = false;
        if (recorder != null) {
            recorder.audioRecord.release();
        }
        if (encoder != null) {
            encoder.stop();
        }
        listener.stateSink.post(RecordState.STOP);
    }
}
