package media;

/** A pending change to the wake lock that the holder keeps (kind 25). */
public class WakeLockUpdate {

    public final Object holder;

    public WakeLockUpdate(Object holder) {
        this.holder = holder;
    }
}
