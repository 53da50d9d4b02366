/*
 * Holds the RendererEvents that a video renderer reports through.
 */
package render;

public class VideoRendererHost {

    public final RendererEvents eventListener;

    public VideoRendererHost(RendererEvents eventListener) {
        this.eventListener = eventListener;
    }
}
