/*
 * Tests GamePlayer on a server configured with sqlite storage, a default teleport cooldown of 2
 * and a cooldown of 1 for nextessentials.vip. It covers delayed, cancelled and instant teleports,
 * chat prompts, and counting the room an inventory has for an item.
 */
package me.sollenix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.sollenix.ServerTestBase;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.utils.ItemBuilder;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GamePlayerTest extends ServerTestBase {

    private static final Location TARGET = new Location(100, 70, 100);

    @BeforeEach
    void startServer() throws Exception {
        start("key: YOUR_KEY_HERE\nstorage:\n  type: sqlite\ndefault-cooldown: 2\nranks-cooldown:\n  - 'nextessentials.vip:1'\n");
    }

    private static GamePlayer gamePlayer(Player player) {
        return GamePlayerManager.get(player.getUniqueId());
    }

    private static long count(Player player, String line) {
        return player.getReceived().stream().filter(line::equals).count();
    }

    @Test
    void teleportWaitsTheShortestHeldCooldownForEveryPlayerOnline() throws Exception {
        // Each player waits the cooldown they hold: 1 second for the vip, the default 2 for the
        // other.
        Player vip = join("Steve", "nextessentials.vip");
        Player other = join("Alex");
        server.sync(() -> {
            new AbstractTeleport(TARGET, gamePlayer(vip));
            new AbstractTeleport(TARGET, gamePlayer(other));
        });
        awaitReceived(vip, "Your teleport will begin in 1 seconds.");
        awaitReceived(other, "Your teleport will begin in 2 seconds.");

        // The vip arrives first while the other is still at x 0, and is invulnerable just after
        // arriving.
        await(() -> vip.getLocation().getX() == 100);
        assertEquals(0, other.getLocation().getX());
        assertTrue(vip.isInvulnerable());
        awaitReceived(vip, "Teleport finished");
        awaitReceived(vip, "[sound] ENTITY_CHICKEN_EGG");
        await(() -> other.getLocation().getX() == 100);
        assertNull(gamePlayer(other).getAbstractTeleport());
    }

    @Test
    void moveOrNewerTeleportCancelsAndInstantTeleportDoesNotWait() throws Exception {
        Player player = join("Steve");
        GamePlayer gamePlayer = gamePlayer(player);
        server.sync(() -> new AbstractTeleport(new Location(1, 2, 3), gamePlayer));
        // A newer teleport replaces the pending one, which is cancelled with a message and a
        // sound.
        server.sync(() -> new AbstractTeleport(TARGET, gamePlayer));
        awaitReceived(player, "Teleportation has been cancelled.");
        awaitReceived(player, "[sound] ENTITY_VILLAGER_NO");

        AbstractTeleport pending = gamePlayer.getAbstractTeleport();
        player.teleport(new Location(5, 64, 0));
        await(pending::isCancelled);
        // Moving cancels the second teleport; after 3 seconds, past the 2-second cooldown, the
        // player is still at x 5 and has been told of two cancellations, one per teleport.
        Thread.sleep(3000);
        assertEquals(5, player.getLocation().getX());
        assertEquals(2, count(player, "Teleportation has been cancelled."));

        Player instant = join("Alex", "nextessentials.instantteleport");
        server.sync(() -> new AbstractTeleport(TARGET, gamePlayer(instant)));
        // With nextessentials.instantteleport the move happens within the same main-thread call.
        assertEquals(100, instant.getLocation().getX());
    }

    @Test
    void chatPromptTakesTheNextMessageUnbroadcastAndReminds() throws Exception {
        Player player = join("Steve");
        Player other = join("Alex");
        List<String> answers = new CopyOnWriteArrayList<>();
        gamePlayer(player).registerChatAction("Type a name", answers::add);

        String title = "[title] Action pending | Type a name";
        // The pending-action title is repeated as a reminder, while the pling sound plays only
        // once.
        await(() -> count(player, title) == 3);
        assertEquals(1, count(player, "[sound] BLOCK_NOTE_BLOCK_PLING"));

        server.line("chat Steve Bob");
        assertEquals(List.of("Bob"), answers);
        assertNull(gamePlayer(player).getChatAction());
        // The answer goes to the action, which is then cleared, and is not broadcast; the next
        // message is ordinary chat.
        assertFalse(other.getReceived().contains("<Steve> Bob"));

        server.line("chat Steve hello");
        assertEquals(List.of("Bob"), answers);
        assertTrue(other.getReceived().contains("<Steve> hello"));
    }

    @Test
    void freeRoomCountsPartialSimilarStacksAndEmptySlots() {
        Player player = join("Steve");
        var inventory = player.getInventory();
        inventory.setItem(0, new ItemStack(Material.MAP, 60));
        inventory.setItem(1, new ItemStack(Material.MAP, 64));
        inventory.setItem(2, ItemBuilder.of(new ItemStack(Material.MAP, 10)).name("Other").build());
        for (int slot = 4; slot < 36; slot++) {
            inventory.setItem(slot, new ItemStack(Material.BOOK));
        }
        inventory.setItem(40, new ItemStack(Material.AIR));

        // Room for a plain map: 4 in slot 0 (60 of 64), none in full slot 1 or renamed slot 2, and
        // 64 in empty slot 3; books fill slots 4 to 35, and the air set in slot 40 adds nothing to
        // the total.
        assertEquals(4 + 64, gamePlayer(player).getFreeSlotsItemStack(new ItemStack(Material.MAP)));
    }
}
