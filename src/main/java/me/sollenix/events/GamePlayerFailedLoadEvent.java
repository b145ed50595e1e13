/*
 * Event that carries the GamePlayerData whose load failed, adding only a read-only player field to
 * NextEvent.
 */
package me.sollenix.events;

import me.sollenix.player.GamePlayerData;

public class GamePlayerFailedLoadEvent extends NextEvent {

    private final GamePlayerData player;

    public GamePlayerFailedLoadEvent(GamePlayerData player) {
        this.player = player;
    }

    public GamePlayerData getPlayer() {
        return player;
    }

}
