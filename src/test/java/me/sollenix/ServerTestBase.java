package me.sollenix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import me.sollenix.menu.configmenu.MenuLibrary;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the stand-in server in a fresh folder with the plug-in loaded from target/classes, as the
 * server loads a jar.
 */
public abstract class ServerTestBase {

    @TempDir
    protected Path folder;
    protected StandInServer server;

    protected File dataFolder() {
        return folder.resolve("plugins/NextEssentials").toFile();
    }

    /**
     * Starts the server; the config, when given, is written to config.yml first.
     */
    protected StandInServer start(String config) throws Exception {
        // A server starts in a fresh JVM, where these lists are empty; the tests of a class share one.
        NextEssentials.ADDONS.clear();
        MenuLibrary.EXTERNAL.clear();
        if (config != null) {
            write(new File(dataFolder(), "config.yml"), config);
        }
        server = StandInServer.start(folder.toFile(), new File("target/classes"));
        return server;
    }

    protected void restart() throws Exception {
        server.line("stop");
        server = StandInServer.start(folder.toFile(), new File("target/classes"));
    }

    @AfterEach
    void stopServer() {
        if (server != null && NextEssentials.STARTED) {
            server.line("stop");
        }
    }

    protected Player join(String name, String... permissions) {
        for (String permission : permissions) {
            server.line("perm " + name + " " + permission);
        }
        server.line("join " + name);
        return server.player(name);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in time");
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the player has received a line containing the text.
     */
    protected static void awaitReceived(Player player, String text) throws InterruptedException {
        await(() -> player.getReceived().stream().anyMatch(line -> line.contains(text)));
    }

    protected static void write(File file, String text) throws IOException {
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), text);
    }
}
