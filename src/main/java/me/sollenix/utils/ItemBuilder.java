/*
 * Fluent builder that works on its own copy of an ItemStack, or on a new one for a material,
 * together with that item's ItemMeta. Most setters change the meta and write it back to the item
 * at once, but lore is kept as a plain string list and only coloured through Messages.color and
 * written to the meta in build. Call build last; getItem before build returns the item without any
 * lore changes.
 */
package me.sollenix.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.sollenix.system.LangSystem;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {
    private ItemStack item;
    private ItemMeta meta;
    private List<String> lore;

    /**
     * Cloning keeps changes made here away from the caller's stack; lore already on the item
     * becomes the starting list.
     */
    protected ItemBuilder(ItemStack item) {
        this.item = item.clone();
        this.meta = this.item.getItemMeta();
        if (meta.getLore() != null) lore = meta.getLore();
    }

    protected ItemBuilder(Material material) {
        item = new ItemStack(material);
        this.meta = item.getItemMeta();
        if (meta.getLore() != null) lore = meta.getLore();
    }

    public ItemBuilder name(String name) {
        meta.displayName(Messages.color(name));
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder name(Component component) {
        meta.displayName(component);
        item.setItemMeta(meta);
        return this;
    }

    /**
     * Appends the lines to any existing lore rather than replacing it.
     */
    public ItemBuilder lore(String... lore) {
        this.lore(Arrays.stream(lore).toList());
        return this;
    }

    public ItemBuilder addLoreLine(String str) {
        if (this.lore == null) {
            this.lore = new ArrayList<>();
        }
        this.lore.add(str);
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        if (this.lore == null) {
            this.lore = new ArrayList<>();
        }
        this.lore.addAll(lore);
        return this;
    }

    /**
     * Copies the given list, so later additions do not reach the caller's list.
     */
    public ItemBuilder setLore(List<String> lore) {
        this.lore = new ArrayList<>(lore);
        return this;
    }

    /**
     * Splits the message into lines on '|' and, in each line, replaces every key with its value as
     * a regular expression, in the map's iteration order. For example 'Cost: %p|Free' with {%p →
     * 5} gives 'Cost: 5' and 'Free'. Regex symbols in keys act as patterns, and '$' or '\' in
     * values act as group references or escapes.
     */
    public ItemBuilder lore(LangSystem lang, Map<String, String> formatter) {
        String[] fullLore = lang.getMessage().split("\\|");
        List<String> formattedLore = new ArrayList<>();
        for (String s : fullLore) {
            String finalLine = s;
            for (Map.Entry<String, String> entry : formatter.entrySet()) {
                finalLine = finalLine.replaceAll(entry.getKey(), entry.getValue());
            }
            formattedLore.add(finalLine);
        }
        return lore(formattedLore);
    }

    public ItemBuilder lore(LangSystem lang) {
        return lore(lang, Map.of());
    }

    public ItemBuilder addFlag(ItemFlag flag) {
        meta.addItemFlags(flag);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder addFlag(ItemFlag... flags) {
        meta.addItemFlags(flags);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder hideAllAttributes() {
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder enchant(Enchantment enchantment, int level) {
        meta.addEnchant(enchantment, level, true);
        item.setItemMeta(meta);
        return this;
    }

    /**
     * Adds a level-1 sharpness enchantment and hides enchantments, so the item shows the
     * enchantment glint without listing it.
     */
    public ItemBuilder glow() {
        enchant(Enchantment.DAMAGE_ALL, 1);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder modelData(int data) {
        meta.setCustomModelData(data);
        item.setItemMeta(meta);
        return this;
    }

    /**
     * Colours each stored line through Messages.color; with no lore collected, an empty lore list
     * is written to the meta.
     */
    public ItemStack build() {
        List<Component> newLore = new ArrayList<>();
        if (lore != null) {
            for (String s : lore) {
                newLore.add(Messages.color(s));
            }
        }
        meta.lore(newLore);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(material);
    }

    public static ItemBuilder of(ItemStack item) {
        return new ItemBuilder(item);
    }

    /**
     * Changes only the type; the meta field the other methods write back is not refreshed.
     */
    public ItemBuilder setMaterial(Material material) {
        item.setType(material);
        return this;
    }

    public ItemStack getItem() {
        return item;
    }

    public ItemMeta getMeta() {
        return meta;
    }

    public List<String> getLore() {
        return lore;
    }
}
