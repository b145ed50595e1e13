/*
 * Starts the plug-in on the test server and checks the result of its enable. With the default
 * config it must set STARTED, create config.yml, lang.yml, database.db and the menus and addons
 * folders, and register the nextessentials command.
 */
package me.sollenix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class NextEssentialsTest extends ServerTestBase {

    @Test
    void enableWritesItsFilesAndRegistersTheCommand() throws Exception {
        start(null);

        assertTrue(NextEssentials.STARTED);
        for (String name : new String[]{"config.yml", "lang.yml", "database.db", "menus", "addons"}) {
            assertTrue(new File(dataFolder(), name).exists(), name);
        }
        assertNotNull(Bukkit.getServer().getCommandMap().getKnownCommands().get("nextessentials"));
    }

    @Test
    void unknownStorageTypeFailsTheEnable() throws Exception {
        // An unrecognized storage type must leave STARTED false and no command registered.
        start("key: YOUR_KEY_HERE\nstorage:\n  type: postgres\n");

        assertFalse(NextEssentials.STARTED);
        assertFalse(Bukkit.getServer().getCommandMap().getKnownCommands().containsKey("nextessentials"));
    }
}
