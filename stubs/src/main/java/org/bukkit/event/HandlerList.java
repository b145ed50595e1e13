// Stand-in for the Paper server: the handlers of an event. The server's PluginManager holds the
// registrations; this removes a listener's.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregister(listener);
    }
}
