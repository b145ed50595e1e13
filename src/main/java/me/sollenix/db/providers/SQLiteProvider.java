/*
 * Stores player data in a SQLite file named database.db in the plugin data folder, using the same
 * table layout as the MySQL store: UUID, name, last login time and the player Document as JSON.
 * initDatabase creates the file and the table that the other methods rely on. Each other method
 * opens a fresh connection through getConnection and closes it with try-with-resources, so no
 * connection stays open between calls. Errors are logged and rethrown as a RuntimeException
 * carrying only the message.
 */
package me.sollenix.db.providers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import lombok.SneakyThrows;
import me.sollenix.NextEssentials;
import me.sollenix.db.DatabaseProvider;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;

import org.bson.Document;
import org.bukkit.configuration.ConfigurationSection;

@SuppressWarnings("unchecked")
public class SQLiteProvider implements DatabaseProvider {

    @SneakyThrows
    @Override
    public void initDatabase(ConfigurationSection config) {
        // Creates the file if it is absent. getUrl points at this same path, so the two must stay
        // in step.
        final File db = new File(NextEssentials.getPlugin().getDataFolder(), "database.db");
        if (!db.exists()) {
            db.createNewFile();
            NextEssentials.logSuccess(getClass(), "Creating SQLite file!");
        }

        final String url = this.getUrl();

        final String createTable = "CREATE TABLE IF NOT EXISTS data(id VARCHAR PRIMARY KEY, name VARCHAR, lastLogin INT, data TEXT);\n";

        // Uses a one-off connection. The table is only created when missing, so existing rows are
        // kept.
        try (var conn = DriverManager.getConnection(url)) {
            Statement stmt = conn.createStatement();
            stmt.execute(createTable);
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Cannot connect to SQLite " + url + "! " + e.getMessage());

            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void savePlayer(UUID uuid, String name, Document data) {
        // SQLite upsert: on a repeat id, excluded refers to the values just offered, so name,
        // lastLogin and data are replaced in place.
        final String sql = "INSERT INTO data(id, name, lastLogin, data) VALUES(?, ?, ?, ?)\n"
                + "           ON CONFLICT(id) DO UPDATE SET\n"
                + "                        name = excluded.name,\n"
                + "                        lastLogin = excluded.lastLogin,\n"
                + "                         data = excluded.data;\n";

        try (var conn = this.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, uuid.toString());
            stmt.setString(2, name);
            // A document without lastConnection makes unboxing fail here, which ends in the logged
            // RuntimeException.
            stmt.setInt(3, data.getInteger("lastConnection"));
            stmt.setString(4, data.toJson());
            stmt.executeUpdate();
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Failed to save player " + uuid.toString() + "! " + e.getMessage());

            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public GamePlayer getPlayer(String name) {
        GamePlayer tempPlayer = GamePlayerManager.getByName(name);
        if (tempPlayer != null) return tempPlayer;
        final String sql = """
                SELECT * FROM data
                WHERE name=?
                ORDER BY lastLogin DESC
                LIMIT 1;
                """;
        try (var conn = this.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            // Matches the lowercased name and, among rows with equal names, takes the one with the
            // highest lastLogin. A player already cached in GamePlayerManager is returned before
            // any query runs.
            stmt.setString(1, name.toLowerCase());
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) return null;
            final UUID uuid = UUID.fromString(rs.getString("id"));
            final GamePlayer gamePlayer = new GamePlayer(uuid);
            gamePlayer.loadData();
            return gamePlayer;
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Failed to get player " + name + "! " + e.getMessage());

            throw new RuntimeException(e.getMessage());
        }
    }

    @SneakyThrows
    @Override
    public Connection getConnection() {
        // Opens a new connection on every call rather than borrowing one from a pool. SneakyThrows
        // rethrows a SQLException unchecked.
        return DriverManager.getConnection(this.getUrl());
    }

    @Override
    public Document loadPlayer(UUID uuid) {
        final String sql = """
                SELECT data FROM data WHERE id=?;
                """;

        try (var conn = this.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, uuid.toString());
            ResultSet resultSet = stmt.executeQuery();

            if (!resultSet.next()) return null;

            // Reverses savePlayer by parsing the stored JSON. The method returns null when the
            // UUID has no row.
            return Document.parse(resultSet.getString("data"));
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Failed to load player " + uuid.toString() + "! " + e.getMessage());

            throw new RuntimeException(e.getMessage());
        }
    }

    private String getUrl() {
        return "jdbc:sqlite:" + NextEssentials.getPlugin().getDataFolder().getAbsolutePath() + "/database.db";
    }

    @Override
    public String getName() {
        return "SQLite";
    }

    /**
     * Nothing needs releasing here, since no connection is kept open between calls.
     */
    @Override
    public void close() {

    }
}
