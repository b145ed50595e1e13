/*
 * Bukkit listener that ties each player's session to GamePlayerManager. A GamePlayer is built and
 * loaded at async pre-login and registered only if load returns true. Login may refuse the player
 * and drop the entry, join attaches the Bukkit Player and marks it logged, and quit or kick calls
 * quit() and then removes it. Inventory clicks and chat are forwarded to the registered
 * GamePlayer, and events for UUIDs with no entry are ignored.
 */
package me.sollenix.listener;

import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.utils.Messages;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MListener implements Listener {

    @EventHandler
    public void asyncLogin(AsyncPlayerPreLoginEvent event) {
        // While the UUID is still listed in SAVING_PLAYERS, the player is refused with the wait
        // message and no GamePlayer is built.
        if (GamePlayerManager.SAVING_PLAYERS.contains(event.getUniqueId())) {
            event.kickMessage(Messages.color(LangMessages.WAIT_UNTIL_SAVE_PLAYER.getMessage()));
            event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_FULL);
            return;
        }
        GamePlayer player = new GamePlayer(event);
        // Only a successful load registers the player; on failure nothing is stored, so the later
        // handlers find null and return.
        if (player.load(event, true)) {
            GamePlayerManager.addPlayer(event.getUniqueId(), player);
        }
    }

    @EventHandler
    public void loginEvent(PlayerLoginEvent event) {
        // Repeats the pre-login check, but only sets the result here; the check below then sees a
        // result other than ALLOWED and drops the entry.
        if (GamePlayerManager.SAVING_PLAYERS.contains(event.getPlayer().getUniqueId())) {
            event.kickMessage(Messages.color(LangMessages.WAIT_UNTIL_SAVE_PLAYER.getMessage()));
            event.setResult(PlayerLoginEvent.Result.KICK_FULL);
        }
        // A refused login gets no quit event, so the session loaded at pre-login is dropped here.
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            GamePlayerManager.removePlayer(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void join(PlayerJoinEvent event) {
        // Null when pre-login refused the player or the load failed; such players get no session
        // handling.
        GamePlayer player = GamePlayerManager.get(event.getPlayer().getUniqueId());
        if (player == null) {
            return;
        }
        // The Bukkit Player and the logged flag are set before join() runs.
        player.setPlayer(event.getPlayer());
        player.setLogged(true);
        player.join();
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        GamePlayer player = GamePlayerManager.get(event.getPlayer().getUniqueId());

        if (player == null) {
            return;
        }

        // quit() runs while the entry is still in the manager, and removal follows.
        player.quit();
        GamePlayerManager.removePlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void kick(PlayerKickEvent event) {
        GamePlayer player = GamePlayerManager.get(event.getPlayer().getUniqueId());

        if (player == null) {
            return;
        }

        // Bukkit fires a quit event after a kick, so the second of these handlers finds no entry
        // and returns.
        player.quit();
        GamePlayerManager.removePlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void invClickEvent(InventoryClickEvent event) {
        // Looked up by whoever clicked; the GamePlayer decides what the click does.
        GamePlayer player = GamePlayerManager.get(event.getWhoClicked().getUniqueId());

        if (player == null) {
            return;
        }

        player.onClick(event);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // This chat event is usually delivered off the main server thread, so onChat runs there as
        // well.
        GamePlayer player = GamePlayerManager.get(event.getPlayer().getUniqueId());

        if (player == null) {
            return;
        }

        player.onChat(event);
    }
}
