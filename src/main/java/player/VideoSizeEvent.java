/*
 * An event payload that carries a new video frame size to player listeners.
 */
package player;

import video.FrameSize;

public class VideoSizeEvent {

    public final FrameSize size;

    public VideoSizeEvent(FrameSize size) {
        this.size = size;
    }
}
