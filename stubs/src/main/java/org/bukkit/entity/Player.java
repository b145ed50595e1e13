// Stand-in for the Paper server: an online player. What reaches the player is kept in order and
// printed as "[to <name>] <plain text>".
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * A class that keeps its own state in this stub, unlike Bukkit, where Player is an interface.
 */
public class Player implements CommandSender {
    private final UUID uuid;
    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory craftingInventory = new Inventory(5, InventoryType.CRAFTING, Component.empty());
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile Location location = new Location(0, 64, 0);
    private volatile InventoryView openInventory = new InventoryView(craftingInventory, inventory, this);
    private volatile boolean invulnerable;

    public Player(UUID uuid, String name, Set<String> permissions) {
        this.uuid = uuid;
        this.name = name;
        this.permissions = permissions;
    }

    private void receive(String text) {
        received.add(text);
        System.out.println("[to " + name + "] " + text);
    }

    @Override
    public void sendMessage(String message) {
        receive(PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(message)));
    }

    public void sendMessage(Component message) {
        receive(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void showTitle(Title title) {
        receive("[title] " + PlainTextComponentSerializer.plainText().serialize(title.title())
                + " | " + PlainTextComponentSerializer.plainText().serialize(title.subtitle()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("[sound] " + sound);
    }

    public boolean teleport(Location location) {
        // Always succeeds in this stub; on the server a cancelled teleport returns false.
        this.location = location.clone();
        return true;
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().getCommandMap().dispatch(this, command);
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory, this.inventory, this);
        receive("[menu] " + PlainTextComponentSerializer.plainText().serialize(inventory.getTitle()));
        return openInventory;
    }

    public void closeInventory() {
        openInventory = new InventoryView(craftingInventory, inventory, this);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the permissions given to the constructor count, with no operator status or
        // permission defaults as on the server.
        return permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Everything that reached this player, oldest first.
     */
    public List<String> getReceived() {
        return received;
    }
}
