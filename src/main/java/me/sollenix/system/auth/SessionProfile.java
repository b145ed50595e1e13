/*
 * Mutable holder for a session's email, name and list of plugin names, all set at construction and
 * replaceable through setters; the plugin list reference is stored as given, so changes the caller
 * makes to that list show up here.
 */
package me.sollenix.system.auth;

import java.util.List;

public class SessionProfile {
    private String email;
    private String name;
    private List<String> plugins;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlugins(List<String> plugins) {
        this.plugins = plugins;
    }

    public SessionProfile(String email, String name, List<String> plugins) {
        this.email = email;
        this.name = name;
        this.plugins = plugins;
    }
}
