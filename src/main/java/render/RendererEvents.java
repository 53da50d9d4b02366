package render;

import android.os.Handler;

import dispatch.DispatchTask;
import player.ComponentListener;
import video.FrameSize;

/** Hands a renderer's events to the player's listener on the player's handler. */
public class RendererEvents {

    /** Any kind outside 0 to 28 runs DispatchTask's default branch: the video size. */
    private static final int VIDEO_SIZE = 29;

    public final ComponentListener listener;
    private final Handler handler;

    public RendererEvents(Handler handler, ComponentListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void onVideoSizeChanged(FrameSize size) {
        handler.post(new DispatchTask(this, size, VIDEO_SIZE));
    }
}
