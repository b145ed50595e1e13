// Stand-in for the Paper server: the item types that the plug-in names, with their stack sizes.
package org.bukkit;

public enum Material {
    AIR(0), BOOK(64), MAP(64), NAME_TAG(64), PLAYER_HEAD(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
