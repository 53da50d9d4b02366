package core;

import player.PlaybackCounters;

import java.util.List;

/** Holds one player component: the wake lock, or the video renderer host. */
public class ComponentHolder {

    public Object component;

    public ComponentHolder(Object component) {
        this.component = component;
    }

    public static void forward(List<PlaybackCounters> analytics, PlaybackCounters counters) {
        analytics.add(counters);
    }
}
