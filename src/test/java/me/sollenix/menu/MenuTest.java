/*
 * Exercises the menu classes with one player joined on a fresh server before each test: a
 * code-built MenuBase, a ListMenu edited through clicks and chat, a ConfigMenu built from a YAML
 * menu file, ConfigMenuInfo validation, a PageConfigMenu paging a data list, and a ConfigEditMenu
 * with editable slots. Clicks are fired as InventoryClickEvents on the main thread, and actions
 * append to clicks so their order can be checked.
 */
package me.sollenix.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.profile.ProfileProperty;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.sollenix.NextEssentials;
import me.sollenix.ServerTestBase;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.menu.configmenu.ConfigEditMenu;
import me.sollenix.menu.configmenu.ConfigMenu;
import me.sollenix.menu.configmenu.ConfigMenuInfo;
import me.sollenix.menu.configmenu.MenuLibrary;
import me.sollenix.menu.configmenu.MenuLibrarySystem;
import me.sollenix.menu.configmenu.PageConfigMenu;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.ReloadSystem;
import me.sollenix.system.addons.AddonsManagerTest;
import me.sollenix.utils.ItemBuilder;
import me.sollenix.utils.ItemConfig;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTestBase {

    /**
     * Each constant names a menu file, menus/<lower-case name>.yml; open does nothing because the
     * tests build and open the menus themselves.
     */
    private enum Menus implements MenuLibrarySystem {
        SHOP, PAGED, EDIT;

        @Override
        public void open(GamePlayer player) {
        }
    }

    private Player player;
    private GamePlayer gamePlayer;
    private final List<String> clicks = new ArrayList<>();

    @BeforeEach
    void joinPlayer() throws Exception {
        start(null);
        player = join("Steve");
        gamePlayer = GamePlayerManager.get(player.getUniqueId());
    }

    private InventoryClickEvent click(int rawSlot) throws InterruptedException {
        // Waiting 260 ms keeps each click past the 250 ms gap the menu requires between handled
        // clicks.
        Thread.sleep(260);
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot);
        server.sync(() -> Bukkit.getPluginManager().callEvent(event));
        return event;
    }

    private static String name(ItemStack item) {
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    private String title() {
        return PlainTextComponentSerializer.plainText().serialize(player.getOpenInventory().getTopInventory().getTitle());
    }

    /**
     * Writes the YAML when given, adds the constant to the external list and reloads every menu
     * config, returning the info parsed for this one.
     */
    private ConfigMenuInfo menuFile(Menus menu, String yaml) throws Exception {
        if (yaml != null) {
            write(new File(dataFolder(), "menus/" + menu.name().toLowerCase() + ".yml"), yaml);
        }
        MenuLibrary.EXTERNAL.add(menu);
        MenuLibrary.load();
        return MenuLibrary.getMENU_CONFIG().get(menu);
    }

    /**
     * A nine-slot menu with a book in slot 4 whose click records book.
     */
    private class Simple extends MenuBase {
        Simple() {
            super(9, "Simple", gamePlayer);
        }

        @Override
        protected void load() {
            setItem(4, ItemBuilder.of(Material.BOOK).build(), event -> clicks.add("book"));
        }
    }

    @Test
    void menuRoutesTopInventoryClicksAtMost250MsApart() throws Exception {
        Simple menu = new Simple();
        server.sync(menu::go);
        assertSame(menu.getInventory(), player.getOpenInventory().getTopInventory());

        assertTrue(click(4).isCancelled());
        // Fired without the pause, this click is still cancelled but its action does not run.
        InventoryClickEvent again = new InventoryClickEvent(player.getOpenInventory(), 4);
        server.sync(() -> Bukkit.getPluginManager().callEvent(again));
        assertTrue(again.isCancelled());
        assertEquals(List.of("book"), clicks);
        // Raw slots 0 to 8 are the menu; 12 falls in the player's own inventory and is left alone,
        // while a shift-click there at 13 is cancelled without running any action.
        assertFalse(click(9 + 3).isCancelled());
        InventoryClickEvent shift = new InventoryClickEvent(player.getOpenInventory(), 9 + 4, true);
        server.sync(() -> Bukkit.getPluginManager().callEvent(shift));
        assertTrue(shift.isCancelled());
        assertEquals(List.of("book"), clicks);

        server.sync(menu::close);
        assertFalse(player.getOpenInventory().getTopInventory() == menu.getInventory());
        // Closing also clears the menu from the player's menu data.
        assertNull(gamePlayer.getMenuPlayerData().getMenu());
    }

    @Test
    void listMenuRemovesByClickAddsByChatAndGoesBack() throws Exception {
        Simple parent = new Simple();
        List<String> list = new ArrayList<>(List.of("a", "b"));
        // The list is edited in place; parent is where the back button leads, the runnable runs
        // after each change, and the predicate here rejects the input no.
        ListMenu menu = new ListMenu("List", gamePlayer, list, parent, () -> clicks.add("changed"), input -> !input.equals("no"));
        server.sync(menu::go);
        // The add button follows the entries: with a and b in slots 0 and 1 it sits at 2, and
        // after a is removed it moves to 1.
        assertEquals(Material.NAME_TAG, menu.getInventory().getItem(2).getType());

        click(0);
        assertEquals(List.of("b"), list);
        assertEquals("b", name(menu.getInventory().getItem(0)));

        click(1);
        assertFalse(player.getOpenInventory().getTopInventory() == menu.getInventory());
        awaitReceived(player, "Write in the chat the input you want to add");
        // Rejected input reopens the menu without changing the list or running the change
        // callback, which runs only for the removal and for c.
        server.line("chat Steve no");
        await(() -> player.getOpenInventory().getTopInventory() == menu.getInventory());
        assertEquals(List.of("b"), list);

        click(1);
        server.line("chat Steve c");
        await(() -> player.getOpenInventory().getTopInventory() == menu.getInventory());
        assertEquals(List.of("b", "c"), list);
        assertEquals(List.of("changed", "changed"), clicks);

        // Slot 22 holds the back button, which opens the parent menu.
        click(22);
        assertSame(parent.getInventory(), player.getOpenInventory().getTopInventory());
    }

    private class Shop extends ConfigMenu {
        Shop(ConfigMenuInfo config) {
            super(gamePlayer, config);
        }

        @Override
        public void loadOthers() {
            // Items in the shop file use these variables and actions: slot 0 runs buy and slot 1
            // runs close.
            addVariable("%player%", GamePlayer::getName);
            addVariable("%coins%", gamePlayer -> "$5");
            setAction("buy", event -> clicks.add("buy"));
            setAction("close", event -> close());
        }
    }

    @Test
    void configMenuIsBuiltFromTheAddonsMenuFile() throws Exception {
        // Constructing PlainAddon is expected to throw before the shop file is loaded.
        assertThrows(RuntimeException.class, AddonsManagerTest.PlainAddon::new);
        Shop menu = new Shop(menuFile(Menus.SHOP, null));
        server.sync(menu::go);

        // %player% in the title and item texts is filled with the player's name.
        assertEquals("Shop of Steve", title());
        ItemMeta map = menu.getInventory().getItem(0).getItemMeta();
        assertEquals("Hello Steve", PlainTextComponentSerializer.plainText().serialize(map.displayName()));
        assertEquals("Coins: $5", PlainTextComponentSerializer.plainText().serialize(map.lore().get(0)));
        // The item at slot 0 carries a level-1 enchant hidden by its flag and custom model data 7;
        // slot 2 is a head with the file's texture, and slot 3 is empty.
        assertEquals(1, map.getEnchants().get(Enchantment.DAMAGE_ALL));
        assertTrue(map.hasItemFlag(ItemFlag.HIDE_ENCHANTS));
        assertEquals(7, map.getCustomModelData());
        SkullMeta head = (SkullMeta) menu.getInventory().getItem(2).getItemMeta();
        assertTrue(head.getPlayerProfile().getProperties().contains(new ProfileProperty("textures", "dGV4dHVyZQ==")));
        assertNull(menu.getInventory().getItem(3));

        click(0);
        assertEquals(List.of("buy"), clicks);
        click(1);
        assertFalse(player.getOpenInventory().getTopInventory() == menu.getInventory());

        File file = new File(dataFolder(), "menus/shop.yml");
        // The edited file is read again by ReloadSystem.reload; the stored title keeps %player%
        // unreplaced.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Shop of", "Edited shop of"));
        ReloadSystem.reload();
        assertEquals("Edited shop of %player%", MenuLibrary.getMENU_CONFIG().get(Menus.SHOP).getTitle());
    }

    @Test
    void menuFileWithoutPatternOrWithAShortRowFails() throws Exception {
        var noPattern = YamlConfiguration.loadConfiguration(new StringReader("title: Broken\n"));
        assertEquals("Config for Broken menu is missing 'pattern'!", assertThrows(RuntimeException.class, () -> ConfigMenuInfo.of(noPattern)).getMessage());
        var shortRow = YamlConfiguration.loadConfiguration(new StringReader("title: Short\npattern:\n  - 'x x x'\n"));
        // A row of three items instead of nine is rejected, with a message naming the menu and the
        // 1-based row.
        assertEquals("Incongruity found in Short menu row 1! It should be 9 items per row!", assertThrows(RuntimeException.class, () -> ConfigMenuInfo.of(shortRow)).getMessage());
    }

    @Test
    void pageMenuPagesItsDataWithNextAndPreviousButtons() throws Exception {
        // The row gives three D entry slots at 0 to 2, P at 4 and N at 6; entries, next-page and
        // previous-page name the keys that play those roles.
        ConfigMenuInfo info = menuFile(Menus.PAGED, """
                title: Pages
                pattern:
                  - 'D D D x P x N x x'
                items:
                  D: {material: MAP, name: Entry}
                  P: {material: BOOK, name: 'Back to %previous_page%'}
                  N: {material: BOOK, name: 'Go to %next_page% of %total_pages%'}
                entries: D
                next-page: N
                previous-page: P
                """);
        // Seven entries over three slots make three pages, holding 1 to 3, 4 to 6 and 7; the last
        // argument matches the entries key.
        PageConfigMenu<String> menu = new PageConfigMenu<>(gamePlayer, info, () -> List.of("1", "2", "3", "4", "5", "6", "7"), "entries") {
            @Override
            protected void loadItem(int slot, String item, ItemStack itemStack, ItemConfig itemConfig) {
                setItem(slot, ItemBuilder.of(itemStack).name(item).build());
            }
        };
        server.sync(menu::go);
        assertEquals("Pages (1/3)", title());
        assertEquals("3", name(menu.getInventory().getItem(2)));
        // The first page shows no previous button in slot 4.
        assertNull(menu.getInventory().getItem(4));
        assertEquals("Go to 2 of 3", name(menu.getInventory().getItem(6)));

        click(6);
        assertEquals("Pages (2/3)", title());
        assertEquals("4", name(menu.getInventory().getItem(0)));
        assertEquals("Back to 1", name(menu.getInventory().getItem(4)));

        click(6);
        assertEquals("7", name(menu.getInventory().getItem(0)));
        assertNull(menu.getInventory().getItem(1));
        // On the last page only 7 is shown and the next button is gone.
        assertNull(menu.getInventory().getItem(6));

        click(4);
        assertEquals("Pages (2/3)", title());
    }

    @Test
    void editMenuLeavesItsEditableSlotsFree() throws Exception {
        ConfigEditMenu menu = new ConfigEditMenu(gamePlayer, menuFile(Menus.EDIT, """
                title: Edit
                pattern:
                  - 'x x x x B x x x x'
                items:
                  B: {material: BOOK, name: Done}
                editable-slots: [0, 1]
                """));
        server.sync(menu::go);

        // Slot 1 is editable, so the click passes; slot 2 is an empty pattern slot and is
        // cancelled like the button at 4.
        assertFalse(click(1).isCancelled());
        assertTrue(click(2).isCancelled());
        assertTrue(click(4).isCancelled());
        assertEquals("Edit", title());
        assertTrue(NextEssentials.STARTED);
    }
}
