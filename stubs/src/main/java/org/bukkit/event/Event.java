// Stand-in for the Paper server: the base of every event.
package org.bukkit.event;

/**
 * Unlike Bukkit, where getHandlers is abstract, events here share this one list.
 */
public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
