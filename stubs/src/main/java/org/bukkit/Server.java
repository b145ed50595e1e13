// Stand-in for the Paper server: what a plug-in reaches through getServer(). standin.StandInServer
// runs it.
package org.bukkit;

import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class in this stub, unlike Bukkit, where Server is an interface.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    protected volatile Thread mainThread;

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }
}
