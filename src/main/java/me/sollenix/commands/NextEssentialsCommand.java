/*
 * Handles the admin command "nextessentials", which needs the nextessentials.admin permission. The
 * first argument selects an action: reloading the configuration, listing addons, showing status,
 * or toggling debug logging. Anything else, including no argument, prints the help lines. Tab
 * completion offers those four action names for the first argument only.
 */
package me.sollenix.commands;

import java.util.List;
import java.util.stream.Stream;

import me.sollenix.NextEssentials;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.LangMessages;
import me.sollenix.system.ReloadSystem;
import me.sollenix.system.commands.SingleCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class representing the command NextEssentials
 */
public class NextEssentialsCommand extends SingleCommand {

    public NextEssentialsCommand() {
        super("nextessentials");
        setPermission("nextessentials.admin");
    }

    @Override
    protected void playerPerform(GamePlayer gamePlayer, String[] args) {
        if(args.length == 0) {
            sendHelp(gamePlayer);
            return;
        }

        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // Reload and modules also check their own permission on top of the base one.
                // Status and debug check no extra permission.
                if(!gamePlayer.hasPermission("nextessentials.reload")) {
                    gamePlayer.sendMessage("&cYou don't have permission to use this command!");
                    return;
                }
                ReloadSystem.reload();
                gamePlayer.sendMessage("&aConfiguration successfully reloaded! ");
            }
            case "modules" -> {
                if(!gamePlayer.hasPermission("nextessentials.modules")) {
                    gamePlayer.sendMessage("&cYou don't have permission to use this command!");
                    return;
                }
                // For an enabled addon "A 1.0" and a disabled, outdated "B 2.0", this builds
                // "Modules (2): <green>A 1.0, </green><red>B 2.0 <gray>(outdated)</red>." The
                // separator is appended before each closing tag.
                var sb = new StringBuilder("Modules (%s): ".formatted(NextEssentials.ADDONS.size()));
                var addons = NextEssentials.ADDONS;
                for(int i = 0; i < addons.size(); i++) {
                    var addon = addons.get(i);
                    sb.append(addon.isAddonEnabled() ? "<green>" : "<red>")
                        .append(addon.getAddon()).append(" ").append(addon.getCurrentVersion());
                    if(addon.isOutdated()) {
                        sb.append(" <gray>(outdated)");
                    }
                    if(i < addons.size() - 1) {
                        sb.append(", ");
                    }
                    sb.append("</")
                        .append(addon.isAddonEnabled() ? "green" : "red")
                        .append(">");
                }
                sb.append(".");
                gamePlayer.sendMessage(sb.toString());
            }
            case "status" -> {
                gamePlayer.sendMessage("&b&lNextEssentials");
                // SESSION_PROFILE is null when no license session is set, so the "No-license" line
                // is shown.
                if(NextEssentials.SESSION_PROFILE == null) {
                    gamePlayer.sendMessage("&fLicensed for: &cNo-license");
                } else {
                    gamePlayer.sendMessage("&fLicensed for: &a" + NextEssentials.SESSION_PROFILE.getName());
                }
                gamePlayer.sendMessage("&fVersion: &a" + NextEssentials.VERSION);
                gamePlayer.sendMessage("&fAddons: &a" + NextEssentials.ADDONS.size());
            }
            case "debug" -> {
                // This flips the plugin-wide static flag, so debug logging turns on or off for
                // every caller of logDebug on the server, not just for this player.
                NextEssentials.DEBUG = !NextEssentials.DEBUG;
                if(NextEssentials.DEBUG) {
                    gamePlayer.sendMessage("&aDebug mode enabled!");
                } else {
                    gamePlayer.sendMessage("&cDebug mode disabled!");
                }
            }
            default -> {
                sendHelp(gamePlayer);
            }
        }
    }

    /**
     * Sent in list order, so the header comes first and the footer comes last.
     */
    private final List<LangMessages> HELP_MESSAGES = List.of(
        LangMessages.MAIN_COMMAND_HEADER, LangMessages.MAIN_COMMAND_HELP, LangMessages.MAIN_COMMAND_RELOAD,
        LangMessages.MAIN_COMMAND_MODULES, LangMessages.MAIN_COMMAND_STATUS, LangMessages.MAIN_COMMAND_DEBUG, LangMessages.MAIN_COMMAND_FOOTER
    );

    private void sendHelp(GamePlayer gamePlayer) {
        for (var helpMessage : HELP_MESSAGES) {
            gamePlayer.sendMessage(helpMessage);
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument is completed. Any other argument count gets an empty list.
        if(args.length != 1) {
            return List.of();
        }
        var input = args[0];
        // The candidates are lowercase, so the input is lowercased too. An empty input matches all
        // four.
        return Stream.of("reload", "modules", "status", "debug").filter(name -> name.startsWith(input.toLowerCase())).toList();
    }
}
