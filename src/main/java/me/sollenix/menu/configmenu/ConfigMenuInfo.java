/*
 * Parses one menu's YAML section into a title, a grid of icon names, a slot count and item
 * definitions. All parsing happens in the constructor. A null section, a missing "pattern", more
 * than 6 rows, or a row without exactly 9 space-separated tokens logs an error and throws a
 * RuntimeException, so any instance that is returned is fully loaded.
 */
package me.sollenix.menu.configmenu;

import java.util.HashMap;
import java.util.List;

import me.sollenix.NextEssentials;
import me.sollenix.utils.ItemConfig;

import org.bukkit.configuration.ConfigurationSection;

public class ConfigMenuInfo {

    private final ConfigurationSection config;
    private String title;
    private int slots;
    /**
     * Replaced by loadPattern with an array that has exactly as many rows as the config lists.
     */
    private String[][] pattern = new String[6][9];
    private final HashMap<String, ItemConfig> items = new HashMap<>();

    protected ConfigMenuInfo(ConfigurationSection config) {
        this.config = config;

        load();
    }

    private void load() {
        // The title is read before the null check so the error messages can include it. With a
        // null section it is "".
        this.title = config == null ? "" : config.getString("title", "");

        if (config == null) {
            NextEssentials.logError(this.getClass(), "Config for %s menu is null!".formatted(getTitle()));
            throw new RuntimeException("Config for %s menu is null!".formatted(getTitle()));
        }

        if (!config.contains("pattern")) {
            NextEssentials.logError(this.getClass(), "Config for %s menu is missing 'pattern'!".formatted(getTitle()));
            throw new RuntimeException("Config for %s menu is missing 'pattern'!".formatted(getTitle()));
        }

        loadPattern(config.getStringList("pattern"));
        // A missing "items" section leaves the map empty, so every pattern cell renders empty.
        loadItemConfigs(config.getConfigurationSection("items"));
    }

    private void loadItemConfigs(ConfigurationSection items) {
        if (items == null) return;

        for (String key : items.getKeys(false)) {
            ConfigurationSection config = items.getConfigurationSection(key);

            // Keys whose value is not a section, such as a plain string, are skipped silently.
            if (config == null) continue;

            ItemConfig itemConfig = ItemConfig.of(config);
            this.items.put(key, itemConfig);
        }

    }

    private void loadPattern(List<String> patternConfig) {
        if (patternConfig.size() > 6) {
            NextEssentials.logError(this.getClass(), "Config for %s menu has more than 6 rows!".formatted(getTitle()));
            throw new RuntimeException("Config for %s menu has more than 6 rows!".formatted(getTitle()));

        }

        String[][] pattern = new String[patternConfig.size()][9];

        for (int i = 0; i < patternConfig.size(); i++) {
            String row = patternConfig.get(i);
            // Splits on single spaces, so "a  b" produces an empty token and throws off the count
            // of 9.
            String[] split = row.split(" ");

            if (split.length != 9) {
                NextEssentials.logError(this.getClass(), "Incongruity found in %s menu row %d! It should be 9 items per row!".formatted(getTitle(), i + 1));
                throw new RuntimeException("Incongruity found in %s menu row %d! It should be 9 items per row!".formatted(getTitle(), (i + 1)));
            }

            for (int j = 0; j < split.length; j++) {
                pattern[i][j] = split[j];
            }
        }

        // An empty "pattern" list gives zero rows and 0 slots.
        this.slots = pattern.length * 9;
        this.pattern = pattern;
    }

    public static ConfigMenuInfo of(ConfigurationSection config) {
        // Returns null instead of throwing, and the ConfigMenu constructor then throws on that
        // null.
        if (config == null) return null;

        return new ConfigMenuInfo(config);
    }

    // getters
    public ConfigurationSection getConfig() {
        return config;
    }

    public String getTitle() {
        return title;
    }

    public int getSlots() {
        return slots;
    }

    public String[][] getPattern() {
        return pattern;
    }

    public HashMap<String, ItemConfig> getItems() {
        return items;
    }

}
