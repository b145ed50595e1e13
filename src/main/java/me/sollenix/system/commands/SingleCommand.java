/*
 * Base class for plugin commands: a subclass supplies playerPerform, and optionally
 * consolePerform, while onCommand routes every call through execute, which filters players by
 * their load and login state and guards each player with a busy flag. registerNative reuses the
 * plugin's declared command or builds a new PluginCommand reflectively and adds it to the server
 * command map, then binds this object as executor and tab completer. register also records the
 * command in the addon's list, and unregister drops every command-map entry whose executor is this
 * object. Aliases and permission are copied only when registerNative runs, while async is read on
 * each execute.
 */
package me.sollenix.system.commands;

import java.lang.reflect.Constructor;
import java.util.List;

import lombok.SneakyThrows;

import me.sollenix.NextEssentials;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.system.addons.AddonPluginInit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleCommand implements TabCompleter, CommandExecutor {

    private final String name;
    private List<String> aliases = List.of();
    private String permission;
    private boolean async;
    /**
     * Handle on PluginCommand's (String, Plugin) constructor, made accessible once at class load
     * so registerNative can build commands the plugin does not declare; if the constructor is
     * absent, class initialisation fails.
     */
    private static final Constructor<PluginCommand> PLUGIN_COMMAND_CONSTRUCTOR;

    static {
        try {
            PLUGIN_COMMAND_CONSTRUCTOR = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            PLUGIN_COMMAND_CONSTRUCTOR.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public SingleCommand(String name) {
        this.name = name;
    }

    /**
     * Players are ignored silently when they have no GamePlayer entry, are already saved, or are
     * not yet loaded or logged in; a player whose busy flag is already up gets the processing
     * message and nothing runs. Non-player senders skip all of these checks and the busy flag.
     */
    public void execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        if (sender instanceof Player) {
            GamePlayer player = GamePlayerManager.get(((Player) sender).getUniqueId());
            if (player == null || player.isSaved() || !player.isLoaded() || !player.isLogged()) {
                return;
            }
            if (player.isCommandProcessing()) {
                player.sendMessage(LangMessages.COMMAND_IS_PROCESSING);
                return;
            }
            // With async set, the busy flag is raised here, before the worker starts, so a second
            // call in the meantime is refused.
            if (async) {
                player.setCommandProcessing(true);
                // On the worker the flag is cleared in finally, so a failing command still frees
                // the player; the error message is sent before the exception is rethrown.
                NextEssentials.async(() -> {
                    try {
                        playerPerform(player, args);
                    } catch (Exception e) {
                        player.sendMessage(LangMessages.ERROR_OCCURRED_WHILE_COMMAND);
                        throw new RuntimeException(e);
                    } finally {
                        player.setCommandProcessing(false);
                    }
                });
            } else {
                // Here the flag spans only the synchronous call, and finally clears it so an
                // exception does not leave the player locked out of later commands.
                try {
                    player.setCommandProcessing(true);
                    playerPerform(player, args);
                } catch (Exception e) {
                    player.sendMessage(LangMessages.ERROR_OCCURRED_WHILE_COMMAND);
                    throw new RuntimeException(e);
                } finally {
                    player.setCommandProcessing(false);
                }
            }
        } else {
            // Console runs get no error message and no busy flag, so overlapping async console
            // calls are not refused.
            if (async) {
                NextEssentials.async(() -> {
                    consolePerform(sender, args);
                });
            } else {
                consolePerform(sender, args);
            }
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        execute(sender, label, args);
        // The command is handled here, so the server sends no usage line.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Offers no suggestions by default; subclasses may override this to complete arguments.
        return List.of();
    }

    /**
     * Default console behaviour sends a refusal; subclasses override this to let the console use
     * the command.
     */
    public void consolePerform(CommandSender sender, String[] args) {
        sender.sendMessage("&cThis command is not available in console.");
    }

    /**
     * Runs the command for a player who passed every check in execute, with the busy flag already
     * raised; with async set it runs on the worker thread.
     */
    abstract protected void playerPerform(GamePlayer player, String[] args);

    @SneakyThrows
    public void registerNative() {
        // A command declared by the plugin comes back from getCommand and is reused; otherwise a
        // new one is built and registered with the command name as its fallback prefix.
        PluginCommand pluginCommand = NextEssentials.getPlugin().getCommand(getName());
        if (pluginCommand == null) {
            pluginCommand = PLUGIN_COMMAND_CONSTRUCTOR.newInstance(getName(), NextEssentials.getPlugin());
            // Aliases go on before the map registration because the command map reads them when
            // the command is registered.
            pluginCommand.setAliases(getAliases());
            NextEssentials.getPlugin().getServer().getCommandMap().register(getName(), pluginCommand);
        }
        // Executor, completer, aliases and permission are applied in both branches, so a declared
        // command also takes the values set on this object.
        pluginCommand.setExecutor(this);
        pluginCommand.setTabCompleter(this);
        pluginCommand.setAliases(getAliases());
        pluginCommand.setPermission(getPermission());
    }

    /**
     * Registers on the server first, then adds this command to the addon's command list.
     */
    public void register(AddonPluginInit addonPluginInit) {
        registerNative();
        addonPluginInit.getCommands().add(this);
    }

    /**
     * Removes every entry run by this command: the bare name, the prefixed label and the aliases.
     */
    public void unregister() {
        // Matching on the executor object rather than the label leaves other commands that share
        // the name untouched.
        NextEssentials.getPlugin().getServer().getCommandMap().getKnownCommands().values().removeIf(command -> command instanceof PluginCommand pluginCommand && pluginCommand.getExecutor() == this);
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
