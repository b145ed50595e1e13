/*
 * Immutable event that bundles a GamePlayerData with a BSON Document, the AsyncPlayerPreLoginEvent
 * it belongs to and a join flag. It is built through NextEvent's no-argument constructor, so it
 * has no async option.
 */
package me.sollenix.events;

import me.sollenix.player.GamePlayerData;

import org.bson.Document;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class GamePlayerLoadEvent extends NextEvent {

    private final GamePlayerData player;
    private final Document document;
    private final AsyncPlayerPreLoginEvent event;

    private final boolean join;

    /**
     * All four values are stored as given, with no null checks.
     */
    public GamePlayerLoadEvent(GamePlayerData player, Document document, AsyncPlayerPreLoginEvent event, boolean join) {
        this.player = player;
        this.document = document;
        this.event = event;
        this.join = join;
    }

    public GamePlayerData getPlayer() {
        return player;
    }

    public Document getDocument() {
        return document;
    }

    public AsyncPlayerPreLoginEvent getEvent() {
        return event;
    }

    public boolean isJoin() {
        return join;
    }

}
