/*
 * An empty marker type for the playback counters kept in analytics lists.
 */
package player;

public class PlaybackCounters {
}
