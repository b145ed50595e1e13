/*
 * Loads a player-head item: instead of a material it reads a Base64 'texture' string that
 * SkullCreator turns into the base stack, then applies name, lore and glow as ItemConfig does.
 * This load runs from the ItemConfig constructor through super.
 */
package me.sollenix.utils;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class SkullItemConfig extends ItemConfig {
    protected SkullItemConfig(ConfigurationSection config) {
        super(config);
    }

    /**
     * Reads no material or custom model data, so modelData stays 0.
     */
    @Override
    protected void load(ConfigurationSection config) {
        String name = config.getString("name", "");
        List<String> lore = config.getStringList("lore");
        boolean glow = config.getBoolean("glow", false);
        String texture = config.getString("texture");
        this.name = name;
        this.lore = lore;
        this.glow = glow;
        // ItemBuilder clones this stack, so the one from SkullCreator is left unchanged.
        ItemBuilder itemBuilder = ItemBuilder.of(SkullCreator.itemFromBase64(texture))
                .name(name)
                .lore(lore);
        if (glow) {
            itemBuilder.glow();
        }
        this.itemStack = itemBuilder.build();
    }
}
