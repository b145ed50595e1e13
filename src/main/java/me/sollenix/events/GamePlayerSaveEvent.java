/*
 * Event that pairs a GamePlayer with the BSON Document being saved. Its two constructors differ
 * only in whether an async flag is passed on to NextEvent.
 */
package me.sollenix.events;

import me.sollenix.player.GamePlayer;

import org.bson.Document;

public class GamePlayerSaveEvent extends NextEvent {

    private final GamePlayer player;
    private final Document document;

    /**
     * The async flag goes to NextEvent; the two-argument form uses NextEvent's no-argument
     * constructor instead.
     */
    public GamePlayerSaveEvent(GamePlayer player, Document document, boolean async) {
        super(async);
        this.player = player;
        this.document = document;
    }

    public GamePlayerSaveEvent(GamePlayer player, Document document) {
        this.player = player;
        this.document = document;
    }

    public GamePlayer getPlayer() {
        return player;
    }

    public Document getDocument() {
        return document;
    }

}
