/*
 * A 27-slot menu that edits a list of strings in place. Each entry is shown as a map item that
 * removes it when clicked. While the list is below max, a name-tag item closes the menu and asks
 * for chat input, which canAdd checks before it is prefixed and appended. After each change
 * addAction runs, and a book in the back slot reopens the parent menu.
 */
package me.sollenix.menu;

import java.util.List;
import java.util.function.Function;

import me.sollenix.player.ChatAction;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.utils.ItemBuilder;
import me.sollenix.utils.Messages;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class ListMenu extends MenuBase {

    private final List<String> list;
    private final MenuBase parent;
    private final Runnable addAction;
    private final Function<String, Boolean> canAdd;
    /**
     * Default cap of 10 entries, clamped at each load to fit the inventory.
     */
    private int max = 10;
    private String prefix = "";

    public ListMenu(String title, GamePlayer player, List<String> list, MenuBase parent, Runnable addAction, Function<String, Boolean> canAdd, String prefix) {
        super(27, title, player);
        this.list = list;
        this.parent = parent;
        this.addAction = addAction;
        this.canAdd = canAdd;
        this.prefix = prefix;
    }

    public ListMenu(String title, GamePlayer player, List<String> list, MenuBase parent, Runnable addAction, Function<String, Boolean> canAdd) {
        super(27, title, player);
        this.list = list;
        this.parent = parent;
        this.addAction = addAction;
        this.canAdd = canAdd;
    }

    public ListMenu(String title, GamePlayer player, List<String> list, MenuBase parent, Runnable addAction, Function<String, Boolean> canAdd, int max) {
        super(27, title, player);
        this.list = list;
        this.parent = parent;
        this.addAction = addAction;
        this.canAdd = canAdd;
        this.max = max;
    }

    @Override
    public void setSlots(int slots) {
        super.setSlots(slots);
        // The inventory size is fixed when it is created, so a new one is made for the new slot
        // count.
        inventory = Bukkit.createInventory(null, slots, Messages.color(getTitle()));
    }

    @Override
    protected void load() {
        // Clamped on every load; with 27 slots the cap becomes min(21, max), so the default of 10
        // stays.
        sanitizeMax();

        int slot = 0;
        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i);
            // Entries fill the slots from 0 upward in list order.
            setItem(slot++,
                    ItemBuilder
                            .of(Material.MAP)
                            .name("&f" + text)
                            .lore(LangMessages.LISTMENU_DELETE)
                            .build(),
                    event -> {
                        // Removes by value, so if the list holds duplicate strings, the first
                        // equal one is removed.
                        list.remove(text);
                        addAction.run();
                        refresh();
                        player.soundPop();
                    }
            );
        }
        if (list.size() < max) {
            // When the add button would land on the back slot (27 - 5 = 22), it moves one slot to
            // the right, to 23.
            setItem(slot == (getSlots() - 5) ? getSlots() - 4 : slot,
                    ItemBuilder
                            .of(Material.NAME_TAG)
                            .name(LangMessages.LISTMENU_ADD.getMessage())
                            .lore(LangMessages.LISTMENU_ADD_LORE)
                            .build(),
                    event -> {
                        // The menu is closed first so the player can type the entry in chat.
                        close();
                        player.setChatAction(new ChatAction(player, LangMessages.ACTION_ADD_LISTMENU.getMessage(), input -> {
                            // Rejected input adds nothing, but the menu still reopens below.
                            if (canAdd.apply(input)) {
                                // The prefix is stored as part of the entry, so it is displayed
                                // and removed along with it.
                                list.add(prefix + input);
                                addAction.run();
                                player.soundPop();
                            }
                            go();
                        }, LangMessages.LISTMENU_CHAT_ACTION.getMessage()));
                    }
            );
        }

        // Placed last, so the back button replaces anything set earlier in that slot.
        setItem(getSlots() - 5,
                ItemBuilder.of(Material.BOOK).name(LangMessages.BACK.getMessage()).build(),
                event -> parent.go()
        );
    }

    private void sanitizeMax() {
        // Leaves room for the list plus the add and back slots; with 27 slots this gives 21.
        max = Math.min(getSlots() - 6, max);
    }

    public List<String> getList() {
        return list;
    }

    public MenuBase getParent() {
        return parent;
    }

    public Runnable getAddAction() {
        return addAction;
    }

    public Function<String, Boolean> getCanAdd() {
        return canAdd;
    }

    public int getMax() {
        return max;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
