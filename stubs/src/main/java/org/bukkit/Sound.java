// Stand-in for the Paper server: the sounds that the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_CHICKEN_EGG, ENTITY_VILLAGER_NO
}
