package media;

public class StateHolder {

    public volatile Object state;
    public Object handlerWrapper;
    public ValueConsumer listener;
}
