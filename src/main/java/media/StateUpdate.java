/*
 * A runnable that delivers one captured state to the holder's listener, reading the listener at
 * run time.
 */
package media;

/** Tells the holder's listener of a new state; kind 1 is the only kind. */
public class StateUpdate implements Runnable {

    public final StateHolder holder;
    public final Object state;

    public StateUpdate(StateHolder holder, Object state, int kind) {
        this.holder = holder;
        this.state = state;
    }

    @Override
    public void run() {
        holder.listener.accept(state);
    }
}
