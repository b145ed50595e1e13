// Stand-in for the Paper server: the enchantments that the plug-in names.
package org.bukkit.enchantments;

public enum Enchantment {
    DAMAGE_ALL
}
