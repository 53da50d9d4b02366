package media;

public class WakeLockUpdate {

    public final Object holder;

    public WakeLockUpdate(Object holder) {
        this.holder = holder;
    }
}
