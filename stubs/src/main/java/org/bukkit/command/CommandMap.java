// Stand-in for the Paper server: every known command by its bare name and by prefix:name.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    /**
     * The bare name and aliases go to the first command that takes them; prefix:name always goes
     * to this one.
     */
    public boolean register(String fallbackPrefix, Command command) {
        List<String> labels = new ArrayList<>(List.of(command.getName()));
        labels.addAll(command.getAliases());
        for (String label : labels) {
            knownCommands.put(fallbackPrefix.toLowerCase() + ":" + label.toLowerCase(), command);
            knownCommands.putIfAbsent(label.toLowerCase(), command);
        }
        return knownCommands.get(command.getName().toLowerCase()) == command;
    }

    /**
     * Runs a command line, without its slash, for the sender.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = knownCommands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /**
     * The completions of the line's last argument; none where the sender lacks the permission.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = knownCommands.get(parts[0].toLowerCase());
        if (command == null || parts.length < 2 || (command.getPermission() != null && !sender.hasPermission(command.getPermission()))) {
            return List.of();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }
}
