/*
 * Registry that loads each menu's YAML from the plugin's "menus" folder into MENU_CONFIG, keyed by
 * the MenuLibrarySystem it belongs to. init passes load to ReloadSystem.setRun. load clears the
 * map, creates the folder if needed, and handles this enum's values and then every EXTERNAL entry.
 * A missing file is first copied from the plugin jar. If the jar lacks it, each addon is asked to
 * write it.
 */
package me.sollenix.menu.configmenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;
import me.sollenix.NextEssentials;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.ReloadSystem;
import me.sollenix.system.addons.AddonPluginInit;
import me.sollenix.system.addons.api.ResourceNotFoundException;

import org.bukkit.configuration.file.YamlConfiguration;

public enum MenuLibrary implements MenuLibrarySystem {
    /**
     * Declares no constants, so values() is empty and only EXTERNAL entries are loaded.
     */
    ;

    private static final HashMap<MenuLibrarySystem, ConfigMenuInfo> MENU_CONFIG = new HashMap<>();
    /**
     * Entries must be added before load runs, or they get no config until the next reload.
     */
    public static final List<MenuLibrarySystem> EXTERNAL = new ArrayList<>();

    private final BiConsumer<MenuLibrary, GamePlayer> openAction;

    private static ConfigMenuInfo get(MenuLibrary configMenuLibrary) {
        return getMENU_CONFIG().get(configMenuLibrary);
    }

    public static void init() {
        ReloadSystem.setRun(MenuLibrary::load);
    }

    public static void load() {
        // Clearing first means a reload drops menus that are no longer registered.
        MENU_CONFIG.clear();
        File dataFolder = new File(NextEssentials.getPlugin().getDataFolder(), "menus");

        if (!dataFolder.exists()) dataFolder.mkdirs();

        for (MenuLibrary value : values()) {
            addMenuConfig(dataFolder, value);
        }

        for (MenuLibrarySystem value : EXTERNAL) {
            addMenuConfig(dataFolder, value);
        }
    }

    @SneakyThrows
    private static void addMenuConfig(File dataFolder, MenuLibrarySystem value) {
        // The file name is the lowercased name(), so "SHOP" maps to menus/shop.yml.
        File file = new File(dataFolder, value.name().toLowerCase() + ".yml");

        if (!file.exists()) {
            try {
                // JavaPlugin.saveResource throws IllegalArgumentException when the jar has no such
                // resource, and that exception routes control to the addon search.
                NextEssentials.getPlugin().saveResource("menus/".replace("/", File.separator) + value.name().toLowerCase() + ".yml", false);
            }
            // if not able, check if jar is modern addon, get resource from there or create empty resource
            catch (IllegalArgumentException exception) {
                NextEssentials.logInfo(MenuLibrary.class, "Cannot find menu " + value.name().toLowerCase() + ".yml in legacy mode. Searching for " + value.name().toLowerCase() + ".yml in modern addons...");

                for (AddonPluginInit addon : NextEssentials.ADDONS) {
                    try {
                        file.createNewFile();
                        addon.saveResource("menus/".replace("/", File.separator) + value.name().toLowerCase() + ".yml", file);
                        NextEssentials.logSuccess(MenuLibrary.class, "Found " + value.name().toLowerCase() + ".yml in modern addon " + addon.getAddon() + ".");
                    } catch (ResourceNotFoundException ignored) {
                    }
                }
            }
        }

        // A file that is still empty has no "pattern", so ConfigMenuInfo throws. Nothing catches
        // it, so load stops and the remaining entries are not loaded.
        MENU_CONFIG.put(value, ConfigMenuInfo.of(YamlConfiguration.loadConfiguration(file)));
    }

    MenuLibrary(BiConsumer<MenuLibrary, GamePlayer> openAction) {
        this.openAction = openAction;
    }

    @Override
    public void open(GamePlayer player) {
        openAction.accept(this, player);
    }

    public BiConsumer<MenuLibrary, GamePlayer> getOpenAction() {
        return openAction;
    }

    public static HashMap<MenuLibrarySystem, ConfigMenuInfo> getMENU_CONFIG() {
        return MENU_CONFIG;
    }
}
