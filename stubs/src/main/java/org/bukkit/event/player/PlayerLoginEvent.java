// Stand-in for the Paper server: fired on the main thread as a player logs in; a result other
// than ALLOWED refuses the login with the kick message.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Component kickMessage() {
        return kickMessage;
    }

    public void kickMessage(Component message) {
        this.kickMessage = message;
    }

    public enum Result {
        ALLOWED, KICK_FULL
    }
}
