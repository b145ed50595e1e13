// Stand-in for the Paper server: the server's own chat component, here a plain holder of an
// adventure component.
package net.minecraft.network.chat;

import net.kyori.adventure.text.Component;

public record IChatBaseComponent(Component component) {
}
