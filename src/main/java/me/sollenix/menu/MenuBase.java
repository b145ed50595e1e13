/*
 * Base for chest menus. Subclasses implement load(), which fills ITEMS and ACTION through setItem,
 * and the base copies those items into a Bukkit inventory. go() clears both maps, loads, fills the
 * inventory and records this menu as the player's current one before opening it. refresh() reloads
 * too, but rebuilds and reopens only when this menu's inventory is the one on screen.
 * MenuPlayerData looks up click handlers by slot in ACTION, and load errors close the menu and
 * message the player.
 */
package me.sollenix.menu;

import java.util.HashMap;
import java.util.function.Consumer;

import me.sollenix.NextEssentials;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.utils.Messages;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class MenuBase {

    protected GamePlayer player;

    private int slots;
    private String title;

    /**
     * Slot-to-handler and slot-to-item maps, emptied before each load and filled during it.
     */
    protected final HashMap<Integer, Consumer<InventoryClickEvent>> ACTION = new HashMap<>();
    protected final HashMap<Integer, ItemStack> ITEMS = new HashMap<>();

    private Runnable backAction;

    public Inventory inventory;

    public MenuBase(int slots, String title, GamePlayer player) {
        this.slots = slots;
        this.title = title;
        this.player = player;

        inventory = Bukkit.createInventory(null, slots, Messages.color(getTitle()));
    }

    /**
     * Leaves the inventory null until go() creates it from getSlots() and getTitle().
     */
    public MenuBase(GamePlayer player) {
        this.player = player;
    }

    public void go() {
        try {
            ACTION.clear();
            ITEMS.clear();
            try {
                load();
            } catch (Exception e) {
                NextEssentials.logError(getClass(), "Error while loading menu %s! %s".formatted(getTitle(), e.getMessage()));
                player.sendMessage(LangMessages.CANNOT_OPEN_MENU_ERROR.getMessage().formatted(getTitle()));
                e.printStackTrace(System.out);
                close();
                return;
            }
            if (inventory == null) inventory = Bukkit.createInventory(null, getSlots(), Messages.color(getTitle()));
            inventory.clear();
            ITEMS.forEach(inventory :: setItem);
            player.getMenuPlayerData().setMenu(this);
            // Opening is wrapped in NextEssentials.sync, unlike refresh(), which opens on the
            // calling thread.
            NextEssentials.sync(() -> player.getPlayer().openInventory(inventory));
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Error while opening menu %s! %s".formatted(getTitle(), e.getMessage()));
            player.sendMessage(LangMessages.CANNOT_OPEN_MENU_ERROR.getMessage().formatted(getTitle()));
            close();
            throw new RuntimeException("Error while opening menu %s".formatted(getTitle()), e);
        }
    }

    public void refresh() {
        ACTION.clear();
        ITEMS.clear();
        try {
            load();
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Error while refreshing (load action) menu %s! %s".formatted(getTitle(), e.getMessage()));
            player.sendMessage(LangMessages.CANNOT_OPEN_MENU_ERROR.getMessage().formatted(getTitle()));
            close();
            throw new RuntimeException("Error while refreshing (load action) menu %s".formatted(getTitle()), e);
        }

        // If another inventory is open, the maps are reloaded but nothing is shown.
        if (!getPlayer().getPlayer().getOpenInventory().getTopInventory().equals(inventory)) return;


        inventory.clear();
        // A new inventory object replaces the one MenuPlayerData compares clicks against, so
        // setMenu is called again below.
        inventory = Bukkit.createInventory(null, getSlots(), Messages.color(getTitle()));
        ITEMS.forEach(inventory :: setItem);
        player.getMenuPlayerData().setMenu(this);
        player.getPlayer().openInventory(inventory);
    }

    public void setItem(int slot, ItemStack itemStack, Consumer<InventoryClickEvent> event) {
        // A later call for the same slot replaces both the item and the handler.
        ACTION.put(slot, event);
        ITEMS.put(slot, itemStack);
    }

    public void close() {
        // The current menu is cleared in the same sync task, after the inventory closes.
        NextEssentials.sync(() -> {
            player.getPlayer().closeInventory();
            player.getMenuPlayerData().setMenu(null);
        });
    }

    public void setItem(int slot, ItemStack itemStack) {
        setItem(slot, itemStack, inventoryClickEvent -> {});
    }

    public String getTitle() {
        // A null title reads as an empty string, so inventory creation and message formatting get
        // a non-null value.
        return title != null ? title : "";
    }

    protected abstract void load();

    public GamePlayer getPlayer() {
        return player;
    }

    public int getSlots() {
        return slots;
    }

    public HashMap<Integer, Consumer<InventoryClickEvent>> getACTION() {
        return ACTION;
    }

    public HashMap<Integer, ItemStack> getITEMS() {
        return ITEMS;
    }

    public Runnable getBackAction() {
        return backAction;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setPlayer(GamePlayer player) {
        this.player = player;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setBackAction(Runnable backAction) {
        this.backAction = backAction;
    }

}
