/*
 * A shared state slot, with the handler to publish on and the listener to publish to.
 */
package media;

public class StateHolder {

    public volatile Object state;
    public HandlerWrapper handlerWrapper;
    public ValueConsumer listener;
}
