/*
 * Stores player data as MongoDB documents in the data collection, keyed by the UUID string held in
 * _id. initDatabase must run first, because it opens the client and the database handle that every
 * other method reads. close shuts the client down.
 */
package me.sollenix.db.providers;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.UpdateOptions;

import java.util.UUID;

import me.sollenix.db.DatabaseProvider;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;

import org.bson.Document;
import org.bukkit.configuration.ConfigurationSection;

public class MongoDBProvider implements DatabaseProvider<MongoDatabase> {

    private MongoClient mongoClient;
    private MongoDatabase mongoDatabase;

    @Override
    public void initDatabase(ConfigurationSection config) {
        this.mongoClient = MongoClients.create(config.getString("mongoUrl", ""));
        this.mongoDatabase = this.mongoClient.getDatabase(config.getString("database"));
    }

    @Override
    public void savePlayer(UUID uuid, String name, Document data) {
        // Upsert with $set: a new UUID gets a fresh document, while an existing document has only
        // the fields present in data overwritten and keeps the rest.
        this.mongoDatabase.getCollection("data").updateOne(new Document("_id", uuid.toString()), new Document("$set", data), new UpdateOptions().upsert(true));
    }

    @Override
    public Document loadPlayer(UUID uuid) {
        // Returns null when no document has this UUID.
        return this.mongoDatabase.getCollection("data").find(new Document("_id", uuid.toString())).first();
    }

    @Override
    public GamePlayer getPlayer(String name) {
        GamePlayer tempPlayer = GamePlayerManager.getByName(name);
        if (tempPlayer != null) return tempPlayer;
        // On a cache miss, this matches the lowerName field and sorts by lastConnection
        // descending, so when two documents share a name the most recently connected one wins.
        Document data = this.mongoDatabase.getCollection("data").find(new Document("lowerName", name.toLowerCase())).sort(new Document("lastConnection", -1)).first();
        if (data == null) return null;
        final GamePlayer gamePlayer = new GamePlayer(UUID.fromString(data.getString("_id")));
        gamePlayer.loadData();
        return gamePlayer;
    }

    @Override
    public String getName() {
        return "MongoDB";
    }

    @Override
    public MongoDatabase getConnection() {
        return this.mongoDatabase;
    }

    @Override
    public void close() {
        this.mongoClient.close();
    }

}
