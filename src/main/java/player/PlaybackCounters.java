package player;

/** Decoder counters of a playback, for analytics. */
public class PlaybackCounters {
}
