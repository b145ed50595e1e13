/*
 * Common contract for player storage backends, where T is the type that getConnection returns,
 * such as a database handle or a JDBC connection.
 */
package me.sollenix.db;

import java.util.UUID;

import me.sollenix.player.GamePlayer;

import org.bson.Document;
import org.bukkit.configuration.ConfigurationSection;

public interface DatabaseProvider<T> {

    void savePlayer(UUID uuid, String name, Document data);

    Document loadPlayer(UUID uuid);

    void initDatabase(ConfigurationSection config);

    GamePlayer getPlayer(String name);

    String getName();

    T getConnection();

    void close();
}
