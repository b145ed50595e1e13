/*
 * Per-player menu state: the menu currently open and the time of the last handled click. process()
 * sends a click on the open menu's inventory to the handler registered for that slot. It cancels
 * the click so items stay in place and lets a handler run at most once per 250 ms. MenuBase sets
 * and clears the menu as menus open and close.
 */
package me.sollenix.menu;

import java.util.function.Consumer;

import me.sollenix.menu.configmenu.ConfigEditMenu;
import me.sollenix.player.GamePlayer;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class MenuPlayerData {

    private GamePlayer player;

    private long lastInteract;

    private MenuBase menu;

    public MenuPlayerData(GamePlayer player) {
        this.player = player;
    }

    public void process(InventoryClickEvent event) {
        int slot = event.getSlot();

        // Only clicks in a view whose top inventory is this menu's own are handled, so a stale
        // menu reference is ignored.
        if (menu != null && menu.getInventory().equals(event.getView().getTopInventory())) {
            boolean inPlayerInventory = event.getClickedInventory() != null && event.getClickedInventory().getType().equals(InventoryType.PLAYER);
            // A shift-click in the player's own inventory would move the item into the menu.
            if (inPlayerInventory && event.isShiftClick()) {
                event.setCancelled(true);
                return;
            }
            // ConfigEditMenu editable slots without a handler, and other clicks in the player's own
            // inventory, pass through uncancelled.
            if ((menu instanceof ConfigEditMenu configEditMenu && (configEditMenu.getEditableSlots().contains(slot) && menu.ACTION.get(slot) == null)) || inPlayerInventory) return;

            event.setCancelled(true);

            // Ignore clicks arriving within 250 ms of the last handled one
            if (lastInteract >= System.currentTimeMillis() - 250) return;

            Consumer<InventoryClickEvent> action = menu.ACTION.get(slot);

            if (action == null) return;

            // The timer starts only when a handler exists, so clicks on empty slots do not delay
            // the next real one.
            lastInteract = System.currentTimeMillis();

            // The click is denied as well as cancelled before the handler runs.
            event.setResult(Event.Result.DENY);

            action.accept(event);
        } else {
            // Clicks outside a menu are left alone; both outcomes of this check end without
            // changing the event.
            ItemStack itemStack = event.getCurrentItem();
            if (itemStack != null && !itemStack.getType().equals(Material.AIR)) return;
        }
    }

    public GamePlayer getPlayer() {
        return player;
    }

    public long getLastInteract() {
        return lastInteract;
    }

    public MenuBase getMenu() {
        return menu;
    }

    public void setPlayer(GamePlayer player) {
        this.player = player;
    }

    public void setLastInteract(long lastInteract) {
        this.lastInteract = lastInteract;
    }

    public void setMenu(MenuBase menu) {
        this.menu = menu;
    }

}
