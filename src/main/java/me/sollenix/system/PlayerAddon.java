/*
 * Mixin for per-player objects. Messages go to the owning GamePlayer, and LangSystem entries are
 * resolved through getMessage first.
 */
package me.sollenix.system;

import me.sollenix.player.GamePlayer;

public interface PlayerAddon {
    GamePlayer getGamePlayer();

    default void sendMessage(String message){
        this.getGamePlayer().sendMessage(message);
    }

    default void sendMessage(LangSystem message){
        this.getGamePlayer().sendMessage(message.getMessage());
    }
}
