package media;

/** A state changed off the main thread (kind 22) and published to its listener through the handler. */
public class StateHolder {

    public volatile Object state;
    public final Object handlerWrapper;
    public final ValueConsumer listener;

    public StateHolder(Object state, HandlerWrapper handlerWrapper, ValueConsumer listener) {
        this.state = state;
        this.handlerWrapper = handlerWrapper;
        this.listener = listener;
    }
}
