/*
 * Contract for objects that load from and save to a configuration section.
 */
package me.sollenix.system;

import org.bukkit.configuration.ConfigurationSection;

public interface Configurable {
    void fromConfig(ConfigurationSection section);
    void toConfig(ConfigurationSection section);
}
