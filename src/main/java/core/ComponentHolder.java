/*
 * A mutable box around an untyped component, plus a static helper that appends playback counters
 * to an analytics list.
 */
package core;

import player.PlaybackCounters;

import java.util.List;

public class ComponentHolder {

    public Object component;

    public ComponentHolder(Object component) {
        this.component = component;
    }

    public static void forward(List<PlaybackCounters> analytics, PlaybackCounters counters) {
        analytics.add(counters);
    }
}
