package flags;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that happened for the first time under a flag. */
public class FirstTimeEvent {

    private final String eventName;
    private final String flagKey;

    public FirstTimeEvent(String eventName, String flagKey) {
        this.eventName = eventName;
        this.flagKey = flagKey;
    }

    public String getEventName() {
        return eventName;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("event", eventName).put("flag", flagKey);
    }
}
