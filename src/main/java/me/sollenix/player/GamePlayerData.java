package me.sollenix.player;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import me.sollenix.NextEssentials;
import me.sollenix.events.GamePlayerFailedLoadEvent;
import me.sollenix.events.GamePlayerLoadEvent;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.system.LangSystem;
import me.sollenix.utils.Messages;
import me.sollenix.utils.TimeUtils;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

@Getter
@Setter
public class GamePlayerData {

    private boolean loaded = false;
    private boolean saved;
    private boolean logged;
    private final UUID uuid;
    private String name;
    private String ip;
    private Document loadDocument;
    private int joinTime;

    public GamePlayerData(AsyncPlayerPreLoginEvent event) {
        this.uuid = event.getUniqueId();
        this.joinTime = TimeUtils.getSeconds();
    }

    public GamePlayerData(UUID uuid) {
        this.uuid = uuid;
        this.joinTime = TimeUtils.getSeconds();
    }

    protected void fromDocument(Document document) {
        // A null document leaves name and ip unchanged. The login's name and address, set before
        // the load, win over the stored ones; a load without a login takes them from the document.
        if (document == null) return;
        if (name == null) name = document.getString("name");
        if (ip == null) ip = document.getString("ip");
    }

    /**
     * name must be set, since lowerName is derived from it. lastConnection is stamped with the
     * current seconds on every save.
     */
    protected Document toDocument() {
        final Document document = new Document();
        document
                .append("name", name)
                .append("lowerName", name.toLowerCase())
                .append("ip", ip)
                .append("lastConnection", TimeUtils.getSeconds());
        return document;
    }

    /**
     * Both do nothing here. GamePlayer overrides them to reach the online player.
     */
    public void sendMessage(String message) { }
    public void sendMessage(LangSystem message) { }

    public boolean load(AsyncPlayerPreLoginEvent event, boolean join) {
        try {
            final long start = System.currentTimeMillis();
            // These values from the login event are kept by fromDocument.
            name = event.getName();
            ip = event.getAddress().getHostAddress();
            final Document document = NextEssentials.getPlugin().getDatabaseProvider().loadPlayer(event.getUniqueId());
            this.loadDocument = document;
            fromDocument(document);
            GamePlayerLoadEvent gamePlayerLoadEvent = new GamePlayerLoadEvent(this, document, event, join);
            Bukkit.getPluginManager().callEvent(gamePlayerLoadEvent);
            // Set only after GamePlayerLoadEvent listeners have run, so they still see it false.
            loaded = true;
            NextEssentials.logDebug(getClass(), "Player data of %s loaded in %sms".formatted(getName(), System.currentTimeMillis()-start));
            return true;
        } catch (Exception e) {
            loaded = false;
            NextEssentials.logError(getClass(), "Error while loading player %s Reason: %s".formatted(name + " " + event.getUniqueId(), e.getMessage()));
            e.printStackTrace(System.out);
            // Any failure, in reading or in a load listener, refuses the login with KICK_OTHER and
            // a generic message.
            event.kickMessage(Messages.color("Error while loading player data"));
            event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
            Bukkit.getPluginManager().callEvent(new GamePlayerFailedLoadEvent(this));
            return false;
        }
    }

    public boolean loadData() {
        try {
            final Document document = NextEssentials.getPlugin().getDatabaseProvider().loadPlayer(getUuid());
            this.loadDocument = document;
            fromDocument(document);
            // The login event is built from the name (or the stored name as fallback), a null
            // address and the UUID. With neither a name nor a document, the fallback throws and
            // the failure branch runs.
            GamePlayerLoadEvent gamePlayerLoadEvent = new GamePlayerLoadEvent(this, document, new AsyncPlayerPreLoginEvent(getName() != null ? getName() : document.getString("name"), null, getUuid()), false);
            Bukkit.getPluginManager().callEvent(gamePlayerLoadEvent);
            return true;
        } catch (Exception e) {
            loaded = false;
            NextEssentials.logError(getClass(), "Error while loading player %s Reason: %s".formatted(name + " " + getUuid().toString(), e.getMessage()));
            e.printStackTrace(System.out);
            Bukkit.getPluginManager().callEvent(new GamePlayerFailedLoadEvent(this));
            return false;
        }
    }

    public void save() {
        // Skips unless the player logged in, was loaded and has not been saved yet, so a second
        // save does nothing. forceSave bypasses these checks.
        if (!logged || saved || !loaded) return;
        forceSave();
    }

    public void forceSave() {
        try {
            final long start = System.currentTimeMillis();
            // Set before writing and stays true even if the write fails, so later save calls skip
            // this player.
            saved = true;
            // The UUID stays in SAVING_PLAYERS only while the write runs; finally removes it on
            // both success and failure.
            GamePlayerManager.SAVING_PLAYERS.add(getUuid());
            final Document data = loadDocument != null ? loadDocument : new Document();
            data.putAll(toDocument());
            NextEssentials.getPlugin().getDatabaseProvider().savePlayer(getUuid(), getName().toLowerCase(), data);
            NextEssentials.logDebug(getClass(), "Player %s saved in %sms".formatted(getName(), System.currentTimeMillis()-start));
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Error al guardar el jugador %s por %s".formatted(name, e.getMessage()));
            e.printStackTrace(System.out);
        } finally {
            GamePlayerManager.SAVING_PLAYERS.remove(getUuid());
        }
    }
}
