/*
 * Checks storage of player data end to end for each storage type, with one in-memory MongoDB
 * server shared by the whole class. Each test starts the plug-in with a storage config and then
 * registers a Recorder that logs the load, save and failed-load events and every pre-login. The
 * save action added once in startMongo stays for all tests, so each saved document carries coins
 * 7.
 */
package me.sollenix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import me.sollenix.NextEssentials;
import me.sollenix.ServerTestBase;
import me.sollenix.events.GamePlayerFailedLoadEvent;
import me.sollenix.events.GamePlayerLoadEvent;
import me.sollenix.events.GamePlayerSaveEvent;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlayerStorageTest extends ServerTestBase {

    private static MongoServer mongo;
    private static String mongoUrl;

    /**
     * What the plug-in's events carried, in order.
     */
    public static class Recorder implements Listener {
        /**
         * Copy-on-write lists, because events arrive on pre-login and save threads while the test
         * thread reads them.
         */
        final List<Document> loaded = new CopyOnWriteArrayList<>();
        final List<GamePlayerSaveEvent> saves = new CopyOnWriteArrayList<>();
        final List<String> kickMessages = new CopyOnWriteArrayList<>();
        final List<GamePlayerFailedLoadEvent> failedLoads = new CopyOnWriteArrayList<>();
        /**
         * A zero count lets saves pass at once; a test swaps in a count of one to hold the save
         * handler, and with it the save, until released.
         */
        CountDownLatch saveGate = new CountDownLatch(0);
        /**
         * When set, each pre-login marks the player as saving, as if a save began right after
         * pre-login.
         */
        boolean saveStartsAfterPreLogin;

        @EventHandler
        public void load(GamePlayerLoadEvent event) {
            // A null document is recorded as an empty one, so loaded keeps one entry per load.
            loaded.add(event.getDocument() == null ? new Document() : event.getDocument());
        }

        @EventHandler
        public void save(GamePlayerSaveEvent event) throws InterruptedException {
            saves.add(event);
            saveGate.await();
        }

        @EventHandler
        public void failedLoad(GamePlayerFailedLoadEvent event) {
            failedLoads.add(event);
        }

        @EventHandler
        public void preLogin(AsyncPlayerPreLoginEvent event) {
            // Every pre-login is recorded, refused or not, so indexes into kickMessages follow the
            // order of join attempts.
            kickMessages.add(PlainTextComponentSerializer.plainText().serialize(event.kickMessage()));
            if (saveStartsAfterPreLogin) {
                GamePlayerManager.SAVING_PLAYERS.add(event.getUniqueId());
            }
        }
    }

    @BeforeAll
    static void startMongo() {
        mongo = new MongoServer(new MemoryBackend());
        // bind() takes a free port, which goes into the URL written to each config.
        mongoUrl = "mongodb://127.0.0.1:" + mongo.bind().getPort();
        GamePlayer.SAVE_ACTIONS.add((player, document) -> document.append("coins", 7));
    }

    @AfterAll
    static void stopMongo() {
        mongo.shutdownNow();
    }

    private Recorder startWith(String type) throws Exception {
        start("key: YOUR_KEY_HERE\nstorage:\n  type: %s\n  mongoUrl: %s\n  database: nextessentials\n".formatted(type, mongoUrl));
        Recorder recorder = new Recorder();
        Bukkit.getPluginManager().registerEvents(recorder, NextEssentials.getPlugin());
        return recorder;
    }

    private static DatabaseProvider<?> provider() {
        return NextEssentials.getPlugin().getDatabaseProvider();
    }

    private static String newName() {
        // A random suffix from 10000 to 99998 keeps names, and so stored records, apart across
        // tests sharing the Mongo backend.
        return "Steve" + ThreadLocalRandom.current().nextInt(10_000, 99_999);
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql", "mongodb"})
    void sessionIsLoadedSavedOnceAndKeptAcrossRestart(String type) throws Exception {
        Recorder recorder = startWith(type);
        String name = newName();

        UUID uuid = join(name).getUniqueId();
        assertEquals(1, recorder.loaded.size());
        server.line("quit " + name);
        // The save counts as done once its event is recorded and SAVING_PLAYERS is empty again.
        await(() -> recorder.saves.size() == 1 && GamePlayerManager.SAVING_PLAYERS.isEmpty());
        // NextEvent marks itself asynchronous when built off the main thread, so this shows the
        // save ran off it.
        assertTrue(recorder.saves.get(0).isAsynchronous());

        server.line("join " + name + " 127.0.0.2");
        // The document loaded on rejoin still holds the first session's ip, while the live player
        // takes the new one.
        assertEquals("127.0.0.1", recorder.loaded.get(1).getString("ip"));
        assertEquals(7, recorder.loaded.get(1).getInteger("coins"));
        assertEquals("127.0.0.2", GamePlayerManager.get(uuid).getIp());
        server.line("kick " + name);
        await(() -> recorder.saves.size() == 2 && GamePlayerManager.SAVING_PLAYERS.isEmpty());
        // This player never quits, so only the shutdown in restart saves it, giving the third
        // save.
        UUID stillOnline = join(newName()).getUniqueId();

        restart();
        assertEquals(7, provider().loadPlayer(stillOnline).getInteger("coins"));
        Document stored = provider().loadPlayer(uuid);
        assertEquals("127.0.0.2", stored.getString("ip"));
        assertEquals(name, stored.getString("name"));
        assertEquals(name.toLowerCase(), stored.getString("lowerName"));
        assertEquals(3, recorder.saves.size());
    }

    @Test
    void offlineLookupFindsTheOnlineOrTheNewestStoredPlayerByNameInAnyCase() throws Exception {
        startWith("sqlite");
        String name = newName();
        var online = join(name);
        // An online player is found by name in any case and returned as the same live object.
        assertSame(GamePlayerManager.get(online.getUniqueId()), provider().getPlayer(name.toUpperCase()));

        server.line("quit " + name);
        await(() -> GamePlayerManager.get(online.getUniqueId()) == null && provider().loadPlayer(online.getUniqueId()) != null);
        // Once offline, the lookup builds a GamePlayer from the stored record, with the name in
        // its original case.
        GamePlayer offline = provider().getPlayer(name.toUpperCase());
        assertEquals(online.getUniqueId(), offline.getUuid());
        assertEquals(name, offline.getName());
        assertNull(provider().getPlayer("Nobody"));
    }

    @Test
    void loginDuringTheSaveIsRefused() throws Exception {
        Recorder recorder = startWith("sqlite");
        recorder.saveGate = new CountDownLatch(1);
        String name = newName();
        join(name);

        server.line("quit " + name);
        await(() -> recorder.saves.size() == 1);
        // The save is held on the gate, so this login is refused; its kick message is the second
        // one recorded.
        server.line("join " + name);
        assertNull(server.player(name));
        assertEquals("Try reconnect after a seconds", recorder.kickMessages.get(1));

        recorder.saveGate.countDown();
        await(GamePlayerManager.SAVING_PLAYERS::isEmpty);
        assertFalse(join(name) == null);
    }

    @Test
    void loginRefusedAfterThePreLoginLeavesNoSession() throws Exception {
        Recorder recorder = startWith("sqlite");
        recorder.saveStartsAfterPreLogin = true;
        String name = newName();
        join(name);
        // SAVING_PLAYERS is static, so the marker is cleared to keep it from refusing later
        // logins.
        GamePlayerManager.SAVING_PLAYERS.clear();

        assertNull(server.player(name));
        // The data was loaded once, yet the refused login leaves no player and no session to find
        // by name.
        assertEquals(1, recorder.loaded.size());
        assertNull(GamePlayerManager.getByName(name));
    }

    @Test
    void failedLoadRefusesTheLoginAndFiresItsEvent() throws Exception {
        Recorder recorder = startWith("sqlite");
        // Deleting the database file after enable makes the next load fail.
        assertTrue(new File(dataFolder(), "database.db").delete());

        String name = newName();
        join(name);

        assertNull(server.player(name));
        assertEquals("Error while loading player data", recorder.kickMessages.get(0));
        assertEquals(name, recorder.failedLoads.get(0).getPlayer().getName());
    }
}
