/*
 * Turns text with '&' colour codes into an Adventure component: the codes become section codes,
 * are parsed as legacy text and re-serialised as MiniMessage, and that string is parsed by
 * MiniMessage, passed to the vanilla component type and back, and stripped of italics.
 */
package me.sollenix.utils;

import io.papermc.paper.adventure.PaperAdventure;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.network.chat.IChatBaseComponent;

import org.bukkit.ChatColor;

public class Messages {
    public static Component color(String text) {
        return PaperAdventure.asAdventure(of(colorAdventure(text))).decoration(TextDecoration.ITALIC, false);
    }

    private static IChatBaseComponent of(String s) {
        return PaperAdventure.asVanilla(MiniMessage.miniMessage().deserialize(s));
    }

    private static String colorAdventure(String text) {
        if (text == null) {
            return null;
        }
        // MiniMessage escapes tag-like text with backslashes when serialising; removing every
        // backslash lets tags written in the input act as tags when parsed again, and also drops
        // any backslash the text itself held.
        return MiniMessage.miniMessage().serialize(LegacyComponentSerializer.legacySection().deserialize(ChatColor.translateAlternateColorCodes('&', text))).replace("\\", "");
    }
}
