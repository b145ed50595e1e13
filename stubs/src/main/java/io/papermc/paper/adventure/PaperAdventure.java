// Stand-in for the Paper server: converts between adventure components and the server's own.
package io.papermc.paper.adventure;

import net.kyori.adventure.text.Component;
import net.minecraft.network.chat.IChatBaseComponent;

public final class PaperAdventure {
    private PaperAdventure() {
    }

    public static IChatBaseComponent asVanilla(Component component) {
        return new IChatBaseComponent(component);
    }

    public static Component asAdventure(IChatBaseComponent component) {
        return component.component();
    }
}
