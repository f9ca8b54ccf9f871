package events;

/**
 * An event on the default EventBus naming what happened, e.g. "DELETE" when a post was deleted.
 */
public class BusEvent {
    public String action;

    public BusEvent(String action) {
        this.action = action;
    }
}
