/*
 * Reads an item definition from a configuration section and keeps both the finished ItemStack and
 * the raw values it was built from. The of factory picks the class by the 'type' key, 'skull'
 * giving SkullItemConfig and any other or absent value a plain ItemConfig; the constructor calls
 * load, which a subclass overrides to read its own keys.
 */
package me.sollenix.utils;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class ItemConfig {
    protected ItemStack itemStack;
    protected String name;
    protected List<String> lore;
    protected int modelData;
    protected boolean glow;

    protected ItemConfig(ConfigurationSection config) {
        load(config);
    }

    protected void load(ConfigurationSection config) {
        // The material name must match a Material constant exactly; a missing or unknown name
        // makes valueOf throw, so construction fails.
        Material material = Material.valueOf(config.getString("material"));
        // Name defaults to empty text, glow to false and model data to 0, while absent lore gives
        // an empty list.
        String name = config.getString("name", "");
        List<String> lore = config.getStringList("lore");
        boolean glow = config.getBoolean("glow", false);
        int customModelData = config.getInt("customModelData", 0);
        ItemBuilder itemBuilder = ItemBuilder.of(material)
                .name(name)
                .lore(lore)
                .modelData(customModelData);
        this.name = name;
        this.lore = lore;
        this.modelData = customModelData;
        if (glow) {
            itemBuilder.glow();
        }
        this.glow = glow;
        this.itemStack = itemBuilder.build();
    }


    public static ItemConfig of(ConfigurationSection config) {
        return switch (config.getString("type", "")) {
            case "skull" -> new SkullItemConfig(config);
            default -> new ItemConfig(config);
        };
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public String getName() {
        return name;
    }

    public List<String> getLore() {
        return lore;
    }

    public int getModelData() {
        return modelData;
    }

    public boolean isGlow() {
        return glow;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public void setModelData(int modelData) {
        this.modelData = modelData;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }
}
