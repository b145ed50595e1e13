package me.sollenix.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import me.sollenix.NextEssentials;
import me.sollenix.events.GamePlayerSaveEvent;
import me.sollenix.menu.MenuPlayerData;
import me.sollenix.system.LangSystem;
import me.sollenix.system.PlayerAddon;
import me.sollenix.system.addons.AddonPluginInit;
import me.sollenix.utils.Messages;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class GamePlayer extends GamePlayerData {

    private Player player;
    private MenuPlayerData menuPlayerData = new MenuPlayerData(this);
    private ChatAction chatAction;
    private boolean commandProcessing;
    public final HashMap<String, PlayerAddon> playerAccessor = new HashMap<>();
    /**
     * Shared by all players. Each consumer receives the player and the document being built, and
     * may add fields to it.
     */
    public final static List<BiConsumer<GamePlayer, Document>> SAVE_ACTIONS = new ArrayList<>();
    private AbstractTeleport abstractTeleport;
    private boolean quited;

    public GamePlayer(AsyncPlayerPreLoginEvent event) {
        super(event);
    }

    public GamePlayer(UUID uuid) {
        super(uuid);
    }

    public void join() {
        // Update notices are deferred through asyncLater with a delay of 1.
        NextEssentials.asyncLater(this::sendVersionAlerts, 1);
    }

    private void sendVersionAlerts() {
        // Only players holding one of these three permissions see update notices, both for the
        // core plugin and for each addon that reports itself outdated.
        if (player.hasPermission("nextessentials.reload") || player.hasPermission("nextessentials.modules") || player.hasPermission("nextessentials.admin")) {
            // NEWER_VERSION stays null while the version endpoint cannot be reached: no alert then.
            if (NextEssentials.NEWER_VERSION != null && !NextEssentials.NEWER_VERSION.equals(NextEssentials.VERSION)) {
                sendMessage("&b&lNextEssentials &fThere is a new version of NextEssentials. The new version is %s and you have the %s version.".formatted(NextEssentials.NEWER_VERSION, NextEssentials.VERSION));
            }
            for (AddonPluginInit addon : NextEssentials.ADDONS) {
                if (addon.isOutdated()) {
                    sendMessage("&b&l%s &fThere is a new version of %s. The new version is %s and you have the %s version.".formatted(addon.getAddon(), addon.getAddon(), addon.getNewerVersion(), addon.getCurrentVersion()));
                }
            }
        }
    }

    @Override
    protected Document toDocument() {
        final Document orgDocument = super.toDocument();
        for (BiConsumer<GamePlayer, Document> saveAction : SAVE_ACTIONS) {
            saveAction.accept(this, orgDocument);
        }
        // Returns whatever document the event holds after all listeners have run.
        return callSaveEvent(orgDocument).getDocument();
    }

    public void command(String command) {
        player.performCommand(command);
    }

    private GamePlayerSaveEvent callSaveEvent(Document orgDocument) {
        GamePlayerSaveEvent gamePlayerSaveEvent = new GamePlayerSaveEvent(this, orgDocument, NextEssentials.STARTED);
        Bukkit.getPluginManager().callEvent(gamePlayerSaveEvent);
        return gamePlayerSaveEvent;
    }

    public void teleport(Location teleport) {
        player.teleport(teleport);
    }

    public Location getLocation() {
        return player.getLocation();
    }

    public void soundPop() {
        player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 1, 1);
    }

    @Override
    public void sendMessage(String message) {
        // Colour codes are translated, and the send is scheduled through NextEssentials.sync
        // instead of being done inline.
        NextEssentials.sync(() -> player.sendMessage(Messages.color(message)));
    }

    @Override
    public void sendMessage(LangSystem message) {
        sendMessage(message.getMessage());
    }

    public void onClick(InventoryClickEvent event) {
        menuPlayerData.process(event);
    }



    public void quit() {
        // Guards against saving twice when quit is reached more than once.
        if (quited) return;
        quited = true;
        NextEssentials.async(this::save);
    }

    public void registerChatAction(String subtitle, Consumer<String> action) {
        // No chat lines are passed, so only the title prompt is shown. Any earlier chat action is
        // replaced.
        setChatAction(new ChatAction(this, subtitle, action));
    }

    public void tick() { }

    public void task() {
        // Each is read once, as another thread may clear it meanwhile.
        AbstractTeleport teleport = getAbstractTeleport();
        if (teleport != null) teleport.nextIndex();
        ChatAction action = getChatAction();
        if (action != null) action.task();
    }


    public boolean hasPermission(String permission) {
        return getPlayer().hasPermission(permission);
    }

    public void soundNo() {
        player.playSound(getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
    }

    public void onChat(AsyncPlayerChatEvent event) {
        // While a chat action is open, the message is cancelled so it is not broadcast, and it is
        // consumed as the reply.
        if (chatAction != null) {
            event.setCancelled(true);
            chatAction.perform(event.getMessage());
            return;
        }
    }

    /**
     * Counts how many more units of itemStack the storage slots can take. Each empty or air slot
     * adds the material's full stack size, and each partial stack that isSimilar adds its
     * remaining room. Example: with max stack 64, one similar stack of 40 and two empty slots give
     * 24 + 64 + 64 = 152. Same-material stacks that are not similar add nothing.
     */
    public int getFreeSlotsItemStack(ItemStack itemStack) {
        final Material material = itemStack.getType();
        int freeAmount = 0;
        for (ItemStack content : player.getInventory().getStorageContents()) {
            if (content != null && !content.getType().equals(Material.AIR)) {
                if (content.getType().equals(material)) {
                    final int maxStack = content.getMaxStackSize();
                    if (content.getAmount() < maxStack && content.isSimilar(itemStack)) {
                        final int result = maxStack - content.getAmount();
                        if (result > 0) freeAmount += result;
                    }
                }
            } else {
                freeAmount += new ItemStack(material).getMaxStackSize();
            }
        }
        return freeAmount;
    }
}
