package media;

/** Tells a StateHolder's listener of a new state; kind 1 is the only one used. */
public class StateUpdate implements Runnable {

    public final StateHolder holder;
    public final Object state;
    public final int kind;

    public StateUpdate(StateHolder holder, Object state, int kind) {
        this.holder = holder;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.listener.accept(state);
    }
}
