/*
 * A named event that is reported once to the flag service.
 */
package flags;

public class FirstTimeEvent {

    private final String eventName;

    public FirstTimeEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
