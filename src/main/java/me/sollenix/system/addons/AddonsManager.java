/*
 * Loads addon jars from the addons folder inside the data folder. For each jar it reads
 * plugin.yml, loads the main class in its own class loader, and invokes its first declared
 * constructor with no arguments, which enables the addon through AddonPluginInit. The jar's
 * version then replaces the one read during enabling. Afterwards every addon in ADDONS that did
 * not finish enabling has its listeners and commands unregistered.
 */
package me.sollenix.system.addons;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import me.sollenix.NextEssentials;
import me.sollenix.system.commands.SingleCommand;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.yaml.snakeyaml.Yaml;

public class AddonsManager {
    @SuppressWarnings("unchecked")
    public static void load(){
        final String modulesPath = NextEssentials.getPlugin().getDataFolder().getAbsolutePath() + "/addons";

        List<File> jarFiles = listJarFiles(new File(modulesPath));
        // Each jar is tried on its own, so one that fails does not stop the jars after it.
        for (File jarFile : jarFiles) {
            try {
                InputStream plugin = getPluginYamlFromJar(jarFile);
                if (plugin == null) {
                    NextEssentials.logError(AddonsManager.class, "Missing plugin.yml in " + jarFile.getName());
                    continue;
                }
                Map<String, Object> yamlData = new Yaml().load(plugin);
                String mainClass = (String) yamlData.get("main");
                // An unquoted version such as 1.0 is read as a number.
                String version = Objects.toString(yamlData.get("version"), null);

                if (mainClass != null && !mainClass.isEmpty()) {
                    if (version == null || version.isEmpty()) {
                        NextEssentials.logError(AddonsManager.class, "Missing version in " + jarFile.getName());
                        continue;
                    }
                    // One class loader per jar, with the host plugin's loader as parent, so the
                    // addon can use the host's classes.
                    URLClassLoader classLoader = new URLClassLoader(new URL[]{jarFile.toURI().toURL()}, AddonsManager.class.getClassLoader());
                    Class<?> clazz = classLoader.loadClass(mainClass);
                    // The first declared constructor must take no arguments. An exception thrown
                    // while enabling arrives wrapped in InvocationTargetException, so its message
                    // is the cause read below.
                    AddonPluginInit addonPluginInit = (AddonPluginInit) clazz.getDeclaredConstructors()[0].newInstance();
                    addonPluginInit.setCurrentVersion(version);
                } else {
                    NextEssentials.logError(AddonsManager.class, "Missing main class in " + jarFile.getName());
                }
            } catch (Exception e){
                e.printStackTrace(System.out);
                // For example, a key without this addon in its plugin list yields the "Failed to
                // enable" message from onEnable. An exception with no cause logs an empty reason.
                NextEssentials.logError(AddonsManager.class, "One module cannot be loaded: " + (e.getCause() != null ? e.getCause().getMessage() : ""));
            }
        }

        // Addons whose onEnable threw before the end are still in ADDONS but keep addonEnabled
        // false.
        for(AddonPluginInit addon : NextEssentials.ADDONS) {
            if (!addon.isAddonEnabled()) {
                for(Listener it : addon.getListeners())
                    HandlerList.unregisterAll(it);
                for(SingleCommand it : addon.getCommands())
                    it.unregister();
            }
        }
    }

    /**
     * Creates the folder if missing and returns its .jar files, matched case-insensitively. An
     * unreadable folder gives an empty list.
     */
    private static List<File> listJarFiles(File directory) {
        if(!directory.exists()) directory.mkdirs();

        List<File> jarFiles = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".jar")) {
                    jarFiles.add(file);
                }
            }
        }
        return jarFiles;
    }

    /**
     * Returns null when the jar has no plugin.yml. The file is read whole, so the jar is closed.
     */
    private static InputStream getPluginYamlFromJar(File jarFile) throws IOException {
        try (JarFile jar = new JarFile(jarFile)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry != null) {
                return new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
            }
        }
        return null;
    }
}
