/*
 * Writes addon jars into the plug-in's addons folder, starts the server and checks what happens
 * when the licence check refuses the addons. With the default key both valid addons stay listed,
 * but disabled, and the listener and command that EarlyAddon registered before its check are gone.
 * With another key the check is expected to fail because the licence server cannot be reached,
 * which leaves no session profile and no addon config.
 */
package me.sollenix.system.addons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import me.sollenix.NextEssentials;
import me.sollenix.ServerTestBase;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.commands.SingleCommand;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;

public class AddonsManagerTest extends ServerTestBase {

    /**
     * Raised by EarlyAddon's join listener; it stays 0 only if the refusal unregistered that
     * listener.
     */
    static final AtomicInteger JOINS_SEEN = new AtomicInteger();

    /**
     * Registers a listener and a command before the licence check, so a refusal must undo them.
     */
    public static class EarlyAddon extends AddonPluginInit {
        public EarlyAddon() {
            super("EarlyAddon", true);
        }

        @Override
        public void onEnable() {
            addListener(new Listener() {
                @EventHandler
                public void join(PlayerJoinEvent event) {
                    JOINS_SEEN.incrementAndGet();
                }
            });
            new SingleCommand("earlyaddon") {
                @Override
                protected void playerPerform(GamePlayer player, String[] args) {
                }
            }.register(this);
            super.onEnable();
        }

        @Override
        protected void injectSafeSave() {
        }

        @Override
        protected void init() {
        }
    }

    public static class PlainAddon extends AddonPluginInit {
        public PlainAddon() {
            super("PlainAddon");
        }

        @Override
        protected void injectSafeSave() {
        }

        @Override
        protected void init() {
        }
    }

    /**
     * Writes addons/<name>.jar under the data folder and creates the folder if needed; a null
     * pluginYml gives a jar with no entries at all.
     */
    private void addonJar(String name, String pluginYml) throws Exception {
        File jar = new File(dataFolder(), "addons/" + name + ".jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            if (pluginYml != null) {
                out.putNextEntry(new ZipEntry("plugin.yml"));
                out.write(pluginYml.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Four jars, prefixed a to d: a valid EarlyAddon with a quoted version, a valid PlainAddon
     * with an unquoted 2.0, which YAML reads as a number, a PlainAddon without a version, and a
     * jar without plugin.yml.
     */
    private void twoAddonsAndTwoBrokenJars() throws Exception {
        addonJar("a-early", "main: " + EarlyAddon.class.getName() + "\nversion: '1.0'\n");
        addonJar("b-plain", "main: " + PlainAddon.class.getName() + "\nversion: 2.0\n");
        addonJar("c-no-version", "main: " + PlainAddon.class.getName() + "\n");
        addonJar("d-no-plugin-yml", null);
    }

    @Test
    void everyAddonIsRefusedWithTheDefaultKeyAndStaysListedDisabled() throws Exception {
        twoAddonsAndTwoBrokenJars();
        start(null);

        // Sorted, so load order does not matter; a single PlainAddon shows that the jar without a
        // version added no entry, though it names the same class, and the jar without plugin.yml
        // added none either.
        assertEquals(List.of("EarlyAddon", "PlainAddon"), NextEssentials.ADDONS.stream().map(AddonPluginInit::getAddon).sorted().toList());
        assertFalse(NextEssentials.ADDONS.stream().anyMatch(AddonPluginInit::isAddonEnabled));
        // EarlyAddon registers this command in onEnable, so its absence shows the refusal removed
        // it.
        assertFalse(Bukkit.getServer().getCommandMap().getKnownCommands().containsKey("earlyaddon"));
        var player = join("Steve", "nextessentials.admin", "nextessentials.modules");
        assertEquals(0, JOINS_SEEN.get());

        server.line("cmd Steve nextessentials modules");
        // The modules reply is the last line Steve received; its count of 2 includes the disabled
        // addons.
        String modules = player.getReceived().get(player.getReceived().size() - 1);
        assertTrue(modules.startsWith("Modules (2): ") && modules.contains("EarlyAddon ") && modules.contains("PlainAddon "), modules);
    }

    @Test
    void anotherKeyIsRefusedAsTheLicenceServerCannotBeReached() throws Exception {
        addonJar("b-plain", "main: " + PlainAddon.class.getName() + "\nversion: '2.0'\n");
        // A key other than the default makes the check contact the licence server, which this test
        // expects to be unreachable.
        start("key: SOME-KEY\nstorage:\n  type: sqlite\n");

        assertFalse(NextEssentials.ADDONS.get(0).isAddonEnabled());
        assertNull(NextEssentials.SESSION_PROFILE);
        assertNull(NextEssentials.ADDONS.get(0).getConfig());
    }
}
