/*
 * Player state shared across threads: analytics and listeners are copy-on-write lists, so they can
 * be iterated while others add to them, and videoSize is volatile.
 */
package player;

import video.FrameSize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class PlayerCore {

    public final List<PlaybackCounters> analytics = new CopyOnWriteArrayList<>();
    public final Listeners listeners = new Listeners();
    public volatile FrameSize videoSize;

    public static class Listeners extends CopyOnWriteArrayList<BiConsumer<Integer, Object>> {

        public void sendEvent(int event, Object data) {
            for (BiConsumer<Integer, Object> listener : this) {
                listener.accept(event, data);
            }
        }
    }
}
