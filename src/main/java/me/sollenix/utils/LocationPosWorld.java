/*
 * Copies the x, y and z of a Bukkit Location into final fields at construction; the world is not
 * kept, and later changes to that location leave these values untouched.
 */
package me.sollenix.utils;

import org.bukkit.Location;

/**
 * The coordinates of a location, fixed when it is taken.
 */
public class LocationPosWorld {

    private final double x;
    private final double y;
    private final double z;

    public LocationPosWorld(Location location) {
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
