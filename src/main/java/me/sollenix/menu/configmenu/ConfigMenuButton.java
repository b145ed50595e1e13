/*
 * Pairs a click handler with the config path it was registered under and the icon name that path
 * resolved to. ConfigMenu places these in its actions map, and PageConfigMenu recognises its
 * special buttons by comparing the action string.
 */
package me.sollenix.menu.configmenu;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;

public class ConfigMenuButton {

    private Consumer<InventoryClickEvent> actionConsumer;
    /**
     * Holds the config path given to setAction, for example "next-page", rather than a command.
     */
    private String actionString;
    private String icon;

    public Consumer<InventoryClickEvent> getActionConsumer() {
        return actionConsumer;
    }

    public String getActionString() {
        return actionString;
    }

    public String getIcon() {
        return icon;
    }

    public ConfigMenuButton(Consumer<InventoryClickEvent> actionConsumer, String actionString, String icon) {
        this.actionConsumer = actionConsumer;
        this.actionString = actionString;
        this.icon = icon;
    }
}
