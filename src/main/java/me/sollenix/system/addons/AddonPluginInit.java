/*
 * Base class for addon jars; constructing a subclass enables it straight away by calling onEnable.
 * That registers the addon in NextEssentials.ADDONS, checks the configured key against the remote
 * services endpoint, and reads the version from plugin.yml. It then loads or creates the addon's
 * config through ReloadSystem and hands over to the subclass's injectSafeSave and init. Listeners
 * added through addListener are recorded so AddonsManager can unregister them if enabling fails,
 * and addonEnabled turns true only when every step has passed.
 */
package me.sollenix.system.addons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import me.sollenix.NextEssentials;
import me.sollenix.system.ReloadSystem;
import me.sollenix.system.addons.api.ResourceNotFoundException;
import me.sollenix.system.auth.SessionProfile;
import me.sollenix.system.commands.SingleCommand;
import me.sollenix.utils.Crypto;
import me.sollenix.utils.IOUtils;

import org.bson.Document;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.yaml.snakeyaml.Yaml;

public abstract class AddonPluginInit {
    private final String addon;
    private boolean addonEnabled;
    private YamlConfiguration config;
    private String currentVersion = "";
    private String newerVersion = "";
    /**
     * Commands kept for AddonsManager, which unregisters each one when the addon did not finish
     * enabling.
     */
    private final List<SingleCommand> commands = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final ClassLoader classLoader = getClass().getClassLoader();
    /**
     * Chooses how the config is made: false uses the host's saveAddonConfig, and true copies the
     * file out of this addon's own jar.
     */
    private final boolean modern;

    public AddonPluginInit(String addon){
        this.addon = addon;
        this.modern = false;
        onEnable();
    }

    public AddonPluginInit(String addon, boolean modern){
        this.addon = addon;
        this.modern = modern;
        onEnable();
    }

    @SneakyThrows
    public void onEnable() {
        // Added first, so an addon whose enabling throws below is still in ADDONS with
        // addonEnabled false, and AddonsManager can undo its listeners and commands.
        NextEssentials.ADDONS.add(this);

        if (NextEssentials.KEY.equals("YOUR_KEY_HERE")){
            throw new RuntimeException("Set your key in config.yml. If you need a key please go to the Discord server https://author-site.example/projects/nextessentials/en ");
        }

        // The session profile is static and shared, so only the first addon to enable fetches it
        // and the rest reuse its plugin list.
        if(NextEssentials.SESSION_PROFILE == null){
            HttpResponse<String> response = IOUtils.sendGet("https://api.author-site.example/api/v1/services",
                    "key", NextEssentials.KEY);

            // An empty body is parsed as an empty document. The signature is checked before the
            // status code, so even an error reply must be signed.
            final Document body = Document.parse(response.body().isEmpty() ? "{}" : response.body());
            if (!Crypto.checkChallenge(body))
                throw new RuntimeException("Invalid signature received. Try not to cheat this module ;)");
            if (response.statusCode() != 200)
                throw new RuntimeException("Failed to enable " + addon + " (HTTP " + response.statusCode() + "): " + body.get("message", ""));
            NextEssentials.SESSION_PROFILE = new SessionProfile(body.getString("email"), body.getString("name"), body.getList("plugins", String.class, new ArrayList<>()));
        }
        // An addon enables only if its name appears in the key's plugin list.
        if(!NextEssentials.SESSION_PROFILE.getPlugins().contains(addon))
            throw new RuntimeException("Failed to enable: " + "Your key does not support " + addon + " plugin, if you have bought it, please open ticket on https://api.author-site.example");

        final InputStream resource = this.getClass().getClassLoader().getResourceAsStream("plugin.yml");
        final Map<String, Object> yamlData = new Yaml().load(resource);
        resource.close();
        currentVersion = (String) yamlData.get("version");
        loadNewerVersion();

        // Registered with ReloadSystem so it runs now and again on each reload. The config
        // therefore exists before injectSafeSave and init run.
        ReloadSystem.setRun(() -> this.config = !modern ? NextEssentials.getPlugin().saveAddonConfig(getNameLower() + "_config.yml") : generateModernConfig());

        injectSafeSave();
        init();

        addonEnabled = true;
        NextEssentials.logSuccess(getClass(), "Successful enabled " + addon);
    }

    /**
     * Loads the existing file if present; otherwise it first copies the same-named resource out of
     * the addon jar. For example, an addon named Homes gives homes_config.yml.
     */
    private YamlConfiguration generateModernConfig() {
        final String fileName = this.getNameLower() + "_config.yml";
        final File config = new File(NextEssentials.getPlugin().getDataFolder(), fileName);
        if(config.exists()){
            return YamlConfiguration.loadConfiguration(config);
        } else{
            this.saveResource(fileName, config);
            return YamlConfiguration.loadConfiguration(config);
        }
    }

    /**
     * Copies a jar resource to the given file. A missing resource raises
     * ResourceNotFoundException, and any IO error is rethrown as RuntimeException.
     */
    public void saveResource(String fileName, File config) {
        InputStream is = getInputStream(fileName);
        if (is == null)
            throw new ResourceNotFoundException(fileName);
        try {
            OutputStream os = new FileOutputStream(config);
            is.transferTo(os);

            os.close();
            is.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SneakyThrows
    private InputStream getInputStream(String fileName) {
        URL url = getClassLoader().getResource(fileName);
        if (url == null)
            return null;

        // Caching is off so the connection does not reuse a cached jar file.
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        return connection.getInputStream();
    }

    /**
     * Any difference counts, not only a higher remote version: current 1.2 with remote 1.1 is
     * outdated too. An empty remote version never is.
     */
    public boolean isOutdated(){
        return !newerVersion.isEmpty() && !currentVersion.equals(newerVersion);
    }

    /**
     * Asks the versions endpoint about this addon's name and reads the entry under that name,
     * defaulting to empty. It returns at once while addonEnabled is false.
     */
    public void loadNewerVersion() throws IOException, InterruptedException {
        if(!isAddonEnabled()) return;
        final HttpResponse<String> res = IOUtils.sendGet("https://api.author-site.example/api/v1/versions", "name",
                addon, "key", NextEssentials.KEY);
        final Document versionsDocument = Document.parse(res.body());
        if (!Crypto.checkChallenge(versionsDocument))
            throw new RuntimeException(Crypto.INVALID_SIGNATURE_MESSAGE);
        this.newerVersion = versionsDocument.get(addon, "");
        if (isOutdated())
            NextEssentials.logInfo(getClass(), "There is a new version of " + getAddon() + ". The new version is " + newerVersion + " and you have the " + currentVersion + " version.");
    }

    /**
     * Registers with Bukkit under the host plugin and keeps the listener so it can be unregistered
     * later.
     */
    public void addListener(Listener listener){
        listeners.add(listener);
        NextEssentials.getPlugin().getServer().getPluginManager().registerEvents(listener, NextEssentials.getPlugin());
    }

    protected abstract void injectSafeSave();

    protected abstract void init();

    public String getNameLower() {
        return addon.toLowerCase();
    }

    public String getAddon() {
        return addon;
    }

    public boolean isAddonEnabled() {
        return addonEnabled;
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewerVersion() {
        return newerVersion;
    }

    public List<SingleCommand> getCommands() {
        return commands;
    }

    public List<Listener> getListeners() {
        return listeners;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public boolean isModern() {
        return modern;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
