/*
 * Static registry of active GamePlayer sessions keyed by UUID, shared by the listener and the
 * menus. PLAYERS is a ConcurrentHashMap, so the async pre-login thread and the main thread can
 * both use it. SAVING_PLAYERS is a synchronized list of UUIDs whose data is still being saved.
 */
package me.sollenix.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.sollenix.player.GamePlayer;

public class GamePlayerManager {

    private static ConcurrentHashMap<UUID, GamePlayer> PLAYERS = new ConcurrentHashMap<>();

    public static List<UUID> SAVING_PLAYERS = Collections.synchronizedList(new ArrayList<>());

    public static void addPlayer(UUID uuid, GamePlayer player) {
        PLAYERS.put(uuid, player);
    }

    public static GamePlayer get(UUID uuid) {
        return PLAYERS.get(uuid);
    }

    public static Collection<GamePlayer> valuesLoaded() {
        // Returns a snapshot list, not a live view.
        return PLAYERS.values().stream().filter(player -> !player.isSaved() && player.isLoaded() && player.isLogged() && !player.isQuited()).toList();
    }

    public static GamePlayer getByName(String name) {
        // Linear, case-insensitive scan that returns the first match in map iteration order, or
        // null.
        return PLAYERS.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static void removePlayer(UUID uniqueId) {
        PLAYERS.remove(uniqueId);
    }
}
