/*
 * Receives renderer callbacks and reposts video size changes onto the given handler; the
 * ComponentListener links back to PlayerCore.
 */
package render;

import android.os.Handler;

import dispatch.DispatchTask;
import player.ComponentListener;
import video.FrameSize;

public class RendererEvents {

    public final ComponentListener listener;
    private final Handler handler;

    public RendererEvents(Handler handler, ComponentListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void onVideoSizeChanged(FrameSize size) {
        // Any kind outside 0 to 28 is DispatchTask's default branch.
        handler.post(new DispatchTask(this, size, 29));
    }
}
