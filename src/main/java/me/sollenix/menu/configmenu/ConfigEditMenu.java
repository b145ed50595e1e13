/*
 * Editable variant of the config menu. Its preLoad hook runs first in load and replaces the empty
 * slot list with the "editable-slots" integer list from the menu's config section.
 */
package me.sollenix.menu.configmenu;

import java.util.ArrayList;
import java.util.List;

import me.sollenix.player.GamePlayer;

import org.bukkit.inventory.ItemStack;

public class ConfigEditMenu extends ConfigMenu {

    private List<Integer> editableSlots;

    public ConfigEditMenu(GamePlayer player, ConfigMenuInfo config) {
        super(player, config);
        this.editableSlots = new ArrayList<>();
    }

    @Override
    public void preLoad() {
        this.editableSlots = getConfig().getConfig().getIntegerList("editable-slots");
    }

    /**
     * Puts the stack straight into the inherited ITEMS map under the given slot, without going
     * through processItem or setAction.
     */
    public void setItemEditable(int slot, ItemStack itemStack) {
        this.ITEMS.put(slot, itemStack);
    }

    public List<Integer> getEditableSlots() {
        return editableSlots;
    }
}
