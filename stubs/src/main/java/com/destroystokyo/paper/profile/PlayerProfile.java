// Stand-in for the Paper server: a game profile and its properties, such as a skin texture.
package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A concrete class in this stub, unlike Paper, where PlayerProfile is an interface.
 */
public class PlayerProfile {
    private final UUID id;
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    public Set<ProfileProperty> getProperties() {
        return new HashSet<>(properties.values());
    }

    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerProfile profile && Objects.equals(id, profile.id) && properties.equals(profile.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, properties);
    }
}
