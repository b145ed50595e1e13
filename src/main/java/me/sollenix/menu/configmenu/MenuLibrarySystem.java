/*
 * Anything that can open a menu for a player. Its name() gives the base of the menu's YAML file
 * name.
 */
package me.sollenix.menu.configmenu;

import me.sollenix.player.GamePlayer;

public interface MenuLibrarySystem {
    void open(GamePlayer player);

    String name();
}
