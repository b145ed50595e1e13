/*
 * Bootstraps the plugin and gives the rest of the code shared static state, scheduling helpers and
 * colored console logging. onEnable runs a fixed sequence: it records the instance and version,
 * checks for a newer release, ensures config.yml exists, reads the key, opens storage from the
 * "storage" section, then initializes messages, menus, teleport settings, listeners, timers, the
 * main command and addons. The static fields (versions, DEBUG, STARTED, ADDONS, KEY) are read and
 * written by other classes. onDisable saves the loaded players and then closes the storage
 * provider.
 */
package me.sollenix;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import me.sollenix.commands.NextEssentialsCommand;
import me.sollenix.db.DatabaseProvider;
import me.sollenix.db.providers.MongoDBProvider;
import me.sollenix.db.providers.MySQLProvider;
import me.sollenix.db.providers.SQLiteProvider;
import me.sollenix.listener.MListener;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.menu.configmenu.MenuLibrary;
import me.sollenix.player.AbstractTeleport;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.system.addons.AddonPluginInit;
import me.sollenix.system.addons.AddonsManager;
import me.sollenix.system.auth.SessionProfile;
import me.sollenix.tasks.PlayersTask;
import me.sollenix.utils.Crypto;
import me.sollenix.utils.IOUtils;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class NextEssentials extends JavaPlugin {

    /**
     * Taken from the plugin description at enable time and compared against NEWER_VERSION.
     */
    public static String     VERSION;
    /**
     * Stays null until a version fetch gets past the challenge check, and becomes an empty string
     * if the response lacks the "NextEssentials" entry.
     */
    public static String     NEWER_VERSION;
    public static boolean    DEBUG = false;
    /**
     * Becomes true only after every onEnable step has succeeded, and is reset first in onDisable.
     */
    public static boolean    STARTED = false;
    public static SessionProfile SESSION_PROFILE;
    /**
     * Shared with the main command, which lists and counts these entries, and with the update
     * timer, which walks them.
     */
    public static List<AddonPluginInit> ADDONS = new ArrayList<>();
    public static String     KEY;

    /**
     * Set first in onEnable, because every static scheduling helper passes getPlugin() to the
     * Bukkit scheduler.
     */
    private static NextEssentials instance;

    private DatabaseProvider databaseProvider;

    @Override
    public void onEnable() {
        // Any failure is logged and rethrown with only its message, so enabling stops and STARTED
        // stays false.
        try {
            instance = this;
            VERSION = this.getDescription().getVersion();
            loadNewerVersion();

            var config = new File(getDataFolder(), "config.yml");
            // On first run this writes the bundled default config, so the getConfig() reads below
            // always have a file behind them.
            if (!config.exists()) {
                saveDefaultConfig();
            }

            KEY = getConfig().getString("key");

            loadDatabase(getConfig().getConfigurationSection("storage"));

            LangMessages.init();
            MenuLibrary.init();
            AbstractTeleport.loadConfig(getConfig());
            loadListeners();
            loadTasks();
            new NextEssentialsCommand().registerNative();
            AddonsManager.load();
            STARTED = true;
        } catch (Exception e) {
            NextEssentials.logError(getClass(), e.getMessage());
            e.printStackTrace(System.out);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Runs at startup and from the two-hour timer. All of its errors are caught here, including a
     * failed signature check, so a version lookup can never abort enabling.
     */
    private void loadNewerVersion() {
        try {
            // Fetch the latest published version
            HttpResponse<String> res = IOUtils.sendGet("https://api.nextessentials.example/api/v1/versions", "name", "NextEssentials");
            var version = Document.parse(res.body());

            // Check the challenge
            if(!Crypto.checkChallenge(version)) {
                throw new RuntimeException(Crypto.INVALID_SIGNATURE_MESSAGE);
            }

            // Set the version
            NEWER_VERSION = version.get("NextEssentials", "");

            // Check if the version differs from the installed one
            if(!NEWER_VERSION.equals(VERSION)) {
                NextEssentials.logInfo(getClass(), "There is a new version of NextEssentials. The new version is " + NEWER_VERSION + " and you have the " + VERSION + " version.");
            }
        } catch(Exception e) {
            NextEssentials.logError(getClass(), "Error getting version: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void loadTasks() {
        // A period of 1 runs PlayersTask on every tick with no initial delay.
        asyncTimer(new PlayersTask(), 1);
        asyncTimer(() -> {
            try {
                loadNewerVersion();
                // Load addons updates
                for(var addon : ADDONS) {
                    if(!addon.isAddonEnabled()) continue;
                    addon.loadNewerVersion();
                }
            } catch(Exception e) {
                NextEssentials.logError(getClass(), "Error getting version: " + e.getMessage());
                e.printStackTrace();
            }
        }, 144_000L); // Every 2 hours
    }

    @Override
    public void onDisable() {
        STARTED = false;
        // Players are saved before the provider is closed.
        for (GamePlayer player : GamePlayerManager.valuesLoaded()) {
            player.save();
        }
        // Null when the enable failed before the storage was set.
        if (getDatabaseProvider() != null) {
            getDatabaseProvider().close();
        }
    }

    private void loadListeners() {
        Bukkit.getPluginManager().registerEvents(new MListener(), this);
    }

    /**
     * Off the main thread, the runnable runs at once on the calling thread. On the main thread, it
     * is handed to the scheduler's async pool.
     */
    public static void async(Runnable runnable) {
        if(!Bukkit.getServer().isPrimaryThread()) {
            runnable.run();
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(getPlugin(), runnable);
    }

    public static void asyncLater(Runnable runnable, long delay) {
        if(!Bukkit.getServer().isPrimaryThread()) {
            runnable.run();
            return;
        }
        Bukkit.getScheduler().runTaskLaterAsynchronously(getPlugin(), runnable, delay);
    }

    public static void syncLater(Runnable runnable, long delay) {
        Bukkit.getScheduler().runTaskLater(getPlugin(), runnable, delay);
    }

    public static void asyncTimer(Runnable runnable, long period) {
        asyncTimer(runnable, period, 0);
    }

    /**
     * This follows the same thread rule as async. When called off the main thread, the runnable
     * runs a single time inline and is not scheduled as a timer.
     */
    public static void asyncTimer(Runnable runnable, long period, long delay) {
        if(!Bukkit.getServer().isPrimaryThread()) {
            runnable.run();
            return;
        }
        Bukkit.getScheduler().runTaskTimerAsynchronously(getPlugin(), runnable, delay, period);
    }

    /**
     * On the main thread, this runs immediately. From any other thread, it is queued with a delay
     * of 0, so it runs on the main thread at the next scheduler pass.
     */
    public static void sync(Runnable runnable) {
        if(Bukkit.getServer().isPrimaryThread()) {
            runnable.run();
            return;
        }
        Bukkit.getScheduler().runTaskLater(getPlugin(), runnable, 0);
    }

    public static void syncTimer(Runnable runnable, long period) {
        syncTimer(runnable, period, 0);
    }

    public static void syncTimer(Runnable runnable, long period, long delay) {
        Bukkit.getScheduler().runTaskTimer(getPlugin(), runnable, delay, period);
    }


    private void loadDatabase(ConfigurationSection storage) {
        logInfo(getClass(), "Initializing storage...");
        if(storage == null) {
            logError(getClass(), "No storage found in config.yml. Check docs in https://nextessentials.example/nextessentials/configuration");
            throw new RuntimeException("No storage found in config.yml. Check docs in https://nextessentials.example/nextessentials/configuration");
        }
        var type = storage.getString("type");
        // The type is lowercased before matching, so "MySQL" and "mysql" select the same provider.
        // Any other value is logged and aborts enabling through onEnable's catch.
        this.databaseProvider = switch (type.toLowerCase()) {
            case "sqlite" -> new SQLiteProvider();
            case "mysql" -> new MySQLProvider();
            case "mongodb" -> new MongoDBProvider();
            default -> {
                logError(getClass(), "%s is not a valid storage type!".formatted(type));
                throw new RuntimeException("%s is not a valid storage type!".formatted(type));
            }
        };
        logSuccess(getClass(), this.databaseProvider.getName() + " found! Connecting...");
        // The provider receives the whole storage section, so connection settings are read by the
        // provider and not here.
        this.databaseProvider.initDatabase(storage);
        logSuccess(getClass(), this.databaseProvider.getName() + " connected!");
    }

    /**
     * Printed only while DEBUG is on, which the main command's debug action toggles. The ANSI
     * escapes color each level: blue for debug, green for success, cyan for info and red for
     * error, and the trailing code resets the color.
     */
    public static void logDebug(Class<?> clazz, String text) {
        if(!DEBUG) return;
        Bukkit.getConsoleSender().sendMessage("\u001B[34m[NextEssentials] [" + clazz.getSimpleName() + "] " + text + "\u001B[0m");
    }

    public static void logSuccess(Class<?> clazz, String text) {
        Bukkit.getConsoleSender().sendMessage("\u001B[32m[NextEssentials] [" + clazz.getSimpleName() + "] " + text + "\u001B[0m");
    }

    public static void logInfo(Class<?> clazz, String text) {
        Bukkit.getConsoleSender().sendMessage("\u001B[36m[NextEssentials] [" + clazz.getSimpleName() + "] " + text + "\u001B[0m");
    }

    public static void logError(Class<?> clazz, String text) {
        Bukkit.getConsoleSender().sendMessage("\u001B[31m[NextEssentials] [" + clazz.getSimpleName() + "] " + text + "\u001B[0m");
    }

    public static NextEssentials getPlugin() {
        return instance;
    }

    /**
     * An existing file is loaded unchanged. Otherwise the bundled resource with the same name is
     * copied out without replacing anything, then loaded.
     */
    public YamlConfiguration saveAddonConfig(String fileName) {
        var file = new File(getPlugin().getDataFolder(), fileName);
        if(file.exists()) {
            return YamlConfiguration.loadConfiguration(file);
        }
        getPlugin().saveResource(fileName, false);
        return YamlConfiguration.loadConfiguration(file);
    }

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }


}
