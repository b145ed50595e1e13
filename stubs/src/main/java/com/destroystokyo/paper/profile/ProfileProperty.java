// Stand-in for the Paper server: one named property of a game profile.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value) {
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
