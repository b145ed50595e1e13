// Stand-in for the Paper server: a fixed number of item slots.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

/**
 * A concrete class here, while Bukkit's Inventory is an interface the server implements.
 */
public class Inventory {
    private final ItemStack[] items;
    private final InventoryType type;
    private final Component title;

    public Inventory(int size, InventoryType type, Component title) {
        this.items = new ItemStack[size];
        this.type = type;
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public InventoryType getType() {
        return type;
    }

    public Component getTitle() {
        return title;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
