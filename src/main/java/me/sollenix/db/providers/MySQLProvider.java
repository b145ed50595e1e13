/*
 * Stores player data in a MySQL table through a HikariCP pool, keeping the whole player Document
 * as JSON text beside its UUID, name and last login time. initDatabase builds the pool and creates
 * the table, and it must run before any other call. Every other method borrows a connection from
 * getConnection inside try-with-resources, so the connection goes back to the pool afterwards.
 * Failures are logged and rethrown as a RuntimeException that carries only the message.
 */
package me.sollenix.db.providers;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import lombok.SneakyThrows;
import me.sollenix.NextEssentials;
import me.sollenix.db.DatabaseProvider;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;

import org.bson.Document;
import org.bukkit.configuration.ConfigurationSection;

@SuppressWarnings("unchecked")
public class MySQLProvider implements DatabaseProvider<Connection> {

    private HikariDataSource ds;

    @Override
    public void initDatabase(ConfigurationSection config) {
        HikariConfig hc = new HikariConfig();
        // The URL is filled from the host, port and database keys of the config section, and it
        // pins the server time zone to UTC.
        hc.setJdbcUrl("jdbc:mysql://%s:%s/%s?useSSL=false&useLegacyDatetimeCode=false&serverTimezone=UTC".formatted(config.getString("host"), config.getString("port"), config.getString("database")));
        hc.setUsername(config.getString("username"));
        hc.setPassword(config.getString("password"));

        hc.setDriverClassName("com.mysql.cj.jdbc.Driver");

        // The pool holds at most four connections, and the driver caches prepared statements, up
        // to 250 of them, each at most 2048 characters of SQL.
        hc.setMaximumPoolSize(4);
        hc.addDataSourceProperty("cachePrepStmts", "true");
        hc.addDataSourceProperty("prepStmtCacheSize", "250" );
        hc.addDataSourceProperty("prepStmtCacheSqlLimit", 2048);

        ds = new HikariDataSource(hc);

        // The index on name serves the lookup in getPlayer. The table is only created when
        // missing, so existing rows survive a restart.
        String createTable = """
                CREATE TABLE IF NOT EXISTS data(
                    id VARCHAR(255) PRIMARY KEY,
                    name VARCHAR(255),
                    lastLogin INT,
                    data TEXT,
                    INDEX idx_name (name)
                );
                """;

        try (var conn = getConnection()) {
            PreparedStatement ps = conn.prepareStatement(createTable);
            ps.execute();
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Cannot connect to MySQL " + hc.getJdbcUrl() + "! " + e.getMessage());

            throw new RuntimeException(e.getMessage());
        }
    }

    @SneakyThrows
    @Override
    public Connection getConnection() {
        return ds.getConnection();
    }

    @Override
    public void savePlayer(UUID uuid, String name, Document data) {
        // Upsert keyed on the id primary key: a repeat save for the same UUID replaces name,
        // lastLogin and data in the existing row.
        final String sql = """
                INSERT INTO data (id, name, lastLogin, data) VALUES (?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE
                    name = VALUES(name),
                    lastLogin = VALUES(lastLogin),
                    data = VALUES(data);

                """;

        try (var conn = this.getConnection()) {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, uuid.toString());
            stmt.setString(2, name);
            // lastLogin comes from the document's lastConnection integer. If that field is
            // missing, unboxing null throws here, and the save is logged and rethrown.
            stmt.setInt(3, data.getInteger("lastConnection"));
            stmt.setString(4, data.toJson());
            stmt.executeUpdate();
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Failed to save player " + uuid.toString() + "! " + e.getMessage());

            throw new RuntimeException(e.getMessage());
        }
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

            // Parses the JSON that savePlayer wrote back into a Document. A missing row gives null
            // instead.
            return Document.parse(resultSet.getString("data"));
        } catch (Exception e) {
            NextEssentials.logError(getClass(), "Failed to load player " + uuid.toString() + "! " + e.getMessage());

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
            // The name is lowercased before matching. With two rows for the same name at lastLogin
            // 100 and 200, ordering descending with LIMIT 1 returns the row at 200.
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

    @Override
    public String getName() {
        return "MySQL";
    }

    @Override
    public void close() {
        ds.close();
    }
}
