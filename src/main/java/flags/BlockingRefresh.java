package flags;

/** Refresh mode: with a positive interval, every request waits on a fresh fetch. */
public class BlockingRefresh {
}
