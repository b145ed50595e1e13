/*
 * Runs a delayed teleport for one player. The constructor picks a countdown from permission tiers,
 * replaces any pending teleport, and then either teleports at once or announces the wait. Each
 * nextIndex call, made from GamePlayer.task, cancels if x, y or z changed and otherwise counts
 * down, scheduling teleport through NextEssentials.sync at zero. The static tier list is shared by
 * all instances and is rebuilt by the task that loadConfig hands to ReloadSystem.
 */
package me.sollenix.player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.sollenix.NextEssentials;
import me.sollenix.system.LangMessages;
import me.sollenix.system.ReloadSystem;
import me.sollenix.utils.LocationPosWorld;
import me.sollenix.utils.PermissionValue;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

public class AbstractTeleport {

    private Location toTeleport;
    private GamePlayer gamePlayer;
    private int index;
    private LocationPosWorld orgLocation;
    private boolean cancelled;
    private Runnable runnable;
    /**
     * Sorted by ascending cooldown after each rebuild, so getCooldown's first match is the
     * shortest cooldown the player qualifies for.
     */
    private static List<PermissionValue<Integer>> permissionValues = new ArrayList<>();

    public AbstractTeleport(Location location, GamePlayer gamePlayer) {
        this(location, gamePlayer, null);
    }

    public AbstractTeleport(Location location, GamePlayer gamePlayer, Runnable runnable) {
        this.gamePlayer = gamePlayer;
        this.toTeleport = location;
        // gamePlayer must already be assigned here, because getCooldown checks its permissions.
        this.index = getCooldown();
        this.orgLocation = new LocationPosWorld(gamePlayer.getLocation());
        this.runnable = runnable;
        // A player has one pending teleport at most. The old one is cancelled, which also sends
        // the cancel message and sound, before this one registers.
        if (gamePlayer.getAbstractTeleport() != null) {
            gamePlayer.getAbstractTeleport().cancel();
        }
        gamePlayer.setAbstractTeleport(this);
        if (gamePlayer.hasPermission("nextessentials.instantteleport")) {
            teleport();
            return;
        }
        gamePlayer.sendMessage(LangMessages.PREPARE_TELEPORT_COOLDOWN_MESSAGE.getMessage().replaceAll("%remaining_seconds%", String.valueOf(index)));
    }

    /**
     * Example: default-cooldown 5 and ranks-cooldown vip:2 sort to [vip 2, group.default 5]. A vip
     * player gets 2, a player holding neither permission falls through to the last, largest value
     * 5, and an empty list gives 0.
     */
    private int getCooldown() {
        int lastValue = 0;
        for (PermissionValue<Integer> permissionValue : permissionValues) {
            lastValue = permissionValue.getValue();
            if (gamePlayer.hasPermission(permissionValue.getPermission())) {
                return permissionValue.getValue();
            }
        }
        return lastValue;
    }

    public void teleport() {
        // Once forceSave has marked the player's data saved, nothing happens.
        if (gamePlayer.isSaved()) {
            return;
        }
        if (cancelled) {
            return;
        }
        gamePlayer.teleport(toTeleport);
        gamePlayer.setAbstractTeleport(null);
        gamePlayer.sendMessage(LangMessages.FINISH_TELEPORT);
        gamePlayer.soundPop();
        // Invulnerability at the destination is lifted by a task scheduled with a delay of 60.
        gamePlayer.getPlayer().setInvulnerable(true);
        NextEssentials.syncLater(() -> gamePlayer.getPlayer().setInvulnerable(false), 60);
        if (runnable != null) {
            runnable.run();
        }
    }

    public void cancel() {
        cancelled = true;
        gamePlayer.setAbstractTeleport(null);
        gamePlayer.sendMessage(LangMessages.CANCELLED_TELEPORT);
        gamePlayer.soundNo();
    }

    public void nextIndex() {
        if (cancelled) {
            return;
        }
        // Exact coordinates are compared, so any change of position cancels, but head rotation
        // does not. After cancel, teleport still gets scheduled at zero but returns early because
        // cancelled is set.
        if (orgLocation.getX() != gamePlayer.getLocation().getX() ||
            orgLocation.getY() != gamePlayer.getLocation().getY() ||
            orgLocation.getZ() != gamePlayer.getLocation().getZ()) {
            cancel();
        }
        // With a starting index of N, the teleport is scheduled on the (N+1)th call.
        if (index == 0) {
            NextEssentials.sync(this::teleport);
        }
        index--;
    }

    public static void loadConfig(FileConfiguration config) {
        // A malformed entry, such as one without a colon or with a non-numeric cooldown, ends the
        // loop and keeps the entries added so far. The error is logged, and the sort still runs.
        ReloadSystem.setRun(() -> {
            try {
                permissionValues.clear();
                permissionValues.add(new PermissionValue<>("group.default", config.getInt("default-cooldown", 5)));
                for (String s : config.getStringList("ranks-cooldown")) {
                    String[] split = s.split(":");
                    String permission = split[0];
                    Integer cooldown = Integer.parseInt(split[1]);
                    permissionValues.add(new PermissionValue<>(permission, cooldown));
                }
            } catch (Exception e) {
                NextEssentials.logError(AbstractTeleport.class, "Error while loading cooldown teleport config");
                e.printStackTrace(System.out);
            }
            permissionValues.sort(Comparator.comparingInt(PermissionValue::getValue));
        });
    }

    public Location getToTeleport() {
        return toTeleport;
    }

    public GamePlayer getGamePlayer() {
        return gamePlayer;
    }

    public int getIndex() {
        return index;
    }

    public LocationPosWorld getOrgLocation() {
        return orgLocation;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setToTeleport(Location toTeleport) {
        this.toTeleport = toTeleport;
    }

    public void setGamePlayer(GamePlayer gamePlayer) {
        this.gamePlayer = gamePlayer;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOrgLocation(LocationPosWorld orgLocation) {
        this.orgLocation = orgLocation;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
