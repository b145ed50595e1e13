package me.sollenix.events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base of the plugin's own events. All of them share one HandlerList.
 */
public abstract class NextEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Asynchronous when created off the main thread, as the pre-login load is.
     */
    public NextEvent() {
        this(!Bukkit.getServer().isPrimaryThread());
    }

    public NextEvent(boolean async) {
        super(async);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
