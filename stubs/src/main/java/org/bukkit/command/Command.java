// Stand-in for the Paper server: a command with its permission and aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private String permission;
    private List<String> aliases = List.of();

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    /**
     * A sender without the permission gets the server's refusal line.
     */
    public boolean testPermission(CommandSender sender) {
        // Takes one permission name only, unlike Bukkit, which splits it on semicolons and lets an
        // empty one pass.
        if (permission == null || sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
        return false;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }
}
