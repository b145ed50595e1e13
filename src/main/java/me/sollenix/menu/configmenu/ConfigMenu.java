/*
 * Builds an inventory menu from a ConfigMenuInfo. load runs the preLoad hook, sizes the inventory,
 * lets subclasses register buttons and placeholders in loadOthers, formats the title, and then
 * places items. Pattern cells name icons. Each icon is looked up in the config's items map and, if
 * a button was registered for it, the icon gets that click action. Placeholder functions in
 * formatter are applied to every item name, lore line and the title, so they must be added before
 * those are built.
 */
package me.sollenix.menu.configmenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import me.sollenix.NextEssentials;
import me.sollenix.menu.MenuBase;
import me.sollenix.player.GamePlayer;
import me.sollenix.utils.ItemBuilder;
import me.sollenix.utils.ItemConfig;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ConfigMenu extends MenuBase {

    private final ConfigMenuInfo config;
    /**
     * Keyed by icon name, not by config path, so two paths naming the same icon leave only the
     * last registered button.
     */
    protected final HashMap<String, ConfigMenuButton> actions = new HashMap<>();
    /**
     * Maps a literal placeholder such as "%page%" to a function that produces its replacement for
     * the menu's player.
     */
    protected final HashMap<String, Function<GamePlayer, String>> formatter = new HashMap<>();

    public ConfigMenu(GamePlayer player, ConfigMenuInfo config) {
        super(player);
        if (config == null) {
            throw new RuntimeException("Config for %s menu is null!".formatted(getTitle()));
        }
        this.config = config;
    }

    /**
     * Order matters. preLoad runs before anything is read, and loadOthers registers actions and
     * variables before the title and loadInventory use them.
     */
    @Override
    protected void load() {
        preLoad();

        // The slot count comes from the pattern as rows × 9, so a 3-row pattern gives 27.
        loadSlots(config.getSlots());
        loadOthers();
        loadTitle(variablesFormatter(config.getTitle()));
        loadInventory();
    }

    public void preLoad() {
    }

    private void loadSlots(int slots) {
        setSlots(slots);
    }

    private void loadInventory() {
        HashMap<Integer, String> patternsIcons = new HashMap<>();

        // first, pre-process the pattern (set slot: icon)
        for (int row = 0; row < getConfig().getPattern().length; row++) {

            for (int slotPattern = 0; slotPattern < getConfig().getPattern()[row].length; slotPattern++) {
                String item = getConfig().getPattern()[row][slotPattern];
                if (item == null) continue; // skip empty slots

                // Row-major index into a 9-wide inventory, so row 2, column 3 lands on slot 21.
                final int invSlot = (row * 9) + slotPattern;
                patternsIcons.put(invSlot, item);
            }
        }

        // then, set each item from config to inventory specified slot
        patternsIcons.forEach((slot, icon) -> {
            ItemConfig itemConfig = getConfig().getItems().get(icon);
            // An icon with no entry under "items" leaves its slot empty.
            if (itemConfig == null) return;

            ConfigMenuButton configMenuButton = getActions().get(icon);

            // The action string passed on is the config path given to setAction. When there is no
            // button it is null, so the item is placed without a click handler.
            processItem(slot, itemConfig, configMenuButton, (configMenuButton != null ? configMenuButton.getActionString() : null));
        });

    }

    /**
     * A non-null action only comes with a non-null button, so getActionConsumer is reached only
     * when a button exists. Subclasses override this method to intercept particular buttons.
     */
    public void processItem(int slot, ItemConfig itemConfig, ConfigMenuButton configMenuButton, String action) {
        if (action != null) {
            setItem(slot, getBuiltItem(itemConfig), configMenuButton.getActionConsumer());
        }
        else {
            setItem(slot, getBuiltItem(itemConfig));
        }
    }

    public ItemStack getBuiltItem(ItemConfig itemConfig) {
        return ItemBuilder.of(itemConfig.getItemStack())
                .name(
                        variablesFormatter(itemConfig.getName())
                )
                .setLore(
                        variablesFormatter(
                                itemConfig.getLore()
                        )
                )
                .build();
    }

    /**
     * Returns a new list with each line formatted and leaves the input list unchanged.
     */
    public List<String> variablesFormatter(List<String> lore) {
        List<String> finalLore = new ArrayList<>();
        for (String s : lore) {
            finalLore.add(variablesFormatter(s));
        }
        return finalLore;
    }

    /**
     * Each key is replaced as plain text. Keys are applied in HashMap order.
     */
    public String variablesFormatter(String name) {
        String finalName = name;

        for (Map.Entry<String, Function<GamePlayer, String>> entry : formatter.entrySet()) {
            String key = entry.getKey();
            Function<GamePlayer, String> function = entry.getValue();
            // Every function runs once for each string, even when its key is absent. If one
            // replacement contains another key, whether that key is also replaced depends on
            // HashMap order.
            finalName = finalName.replace(key, function.apply(getPlayer()));
        }
        return finalName;
    }

    protected void loadTitle(String title) {
        setTitle(title);
    }

    public void loadOthers() {
    }

    public void addVariable(String key, Function<GamePlayer, String> function) {
        formatter.put(key, function);
    }

    /**
     * Reads the icon name stored at configPath in this menu's section. If the path is missing, it
     * logs a message and registers nothing, so cells with that icon get no click action.
     */
    public void setAction(String configPath, Consumer<InventoryClickEvent> action) {
        String icon = getConfig().getConfig().getString(configPath);
        if (icon == null) {
            NextEssentials.logInfo(getClass(), configPath + " icon/path is not set in %s config menu!".formatted(getTitle()));
            return;
        }
        ConfigMenuButton configMenuButton = new ConfigMenuButton(action, configPath, icon);
        actions.put(icon, configMenuButton);
    }

    public ConfigMenuInfo getConfig() {
        return config;
    }

    public HashMap<String, ConfigMenuButton> getActions() {
        return actions;
    }

    public HashMap<String, Function<GamePlayer, String>> getFormatter() {
        return formatter;
    }
}
