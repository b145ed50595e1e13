// Stand-in for the Paper server: an item's name, lore, flags, enchantments and model data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * A concrete class here; in Bukkit, ItemMeta is an interface the server implements.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private Integer customModelData;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    /**
     * The lore in legacy text, or null where there is none.
     */
    public List<String> getLore() {
        if (lore == null || lore.isEmpty()) {
            return null;
        }
        List<String> legacy = new ArrayList<>();
        lore.forEach(line -> legacy.add(LegacyComponentSerializer.legacySection().serialize(line)));
        return legacy;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    /**
     * ignoreLevelRestriction is ignored here, so any level is stored; Bukkit refuses a level
     * outside the enchantment's range unless it is set.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Map.copyOf(enchants);
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    /**
     * Gives 0 when no model data is set; Bukkit's documentation asks callers to check
     * hasCustomModelData first, which this class lacks.
     */
    public int getCustomModelData() {
        return customModelData == null ? 0 : customModelData;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta clone = (ItemMeta) super.clone();
            clone.lore = lore();
            clone.flags = EnumSet.copyOf(flags);
            clone.enchants = new HashMap<>(enchants);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && getClass() == meta.getClass()
                && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && flags.equals(meta.flags) && enchants.equals(meta.enchants)
                && Objects.equals(customModelData, meta.customModelData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, enchants, customModelData);
    }
}
