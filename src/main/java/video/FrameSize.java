/*
 * An immutable video frame width and height.
 */
package video;

public class FrameSize {

    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
