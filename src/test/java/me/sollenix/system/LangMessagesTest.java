/*
 * Checks that lang.yml holds each message's default text, that an edit to the file shows after
 * ReloadSystem.reload(), and that after a restart the edit is kept while a message added to
 * LangMessages.EXTERNAL_MESSAGES gets its own key with its default. A second test checks that
 * Messages.color gives the same formatting from legacy ampersand codes and MiniMessage tags as
 * MiniMessage alone gives from tags.
 */
package me.sollenix.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import me.sollenix.NextEssentials;
import me.sollenix.ServerTestBase;
import me.sollenix.utils.Messages;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LangMessagesTest extends ServerTestBase {

    /**
     * Plays the part of another module's message set; getMessage reads through LangMessages, so
     * its text comes from the same lang.yml, under the constant's name.
     */
    private enum AddonMessages implements LangSystem {
        ADDON_HELLO;

        public String getLiterallyDefaultMessage() {
            return "Hello from the addon";
        }

        public String getMessage() {
            return LangMessages.getMessage(this);
        }
    }

    @Test
    void langFileHoldsDefaultsKeepsEditsAndIsReadAgainOnReload() throws Exception {
        start(null);
        File file = new File(dataFolder(), "lang.yml");
        YamlConfiguration lang = YamlConfiguration.loadConfiguration(file);
        for (LangMessages message : LangMessages.values()) {
            // The key name is the assertion message, so a failure names the key whose text
            // differs.
            assertEquals(message.getDefaultMessage(), lang.getString(message.name()), message.name());
        }

        // The replace matches the header's default exactly as written, in single quotes; if the
        // file quotes it otherwise, nothing changes and the next assertion fails.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("'&b&lNextEssentials Help'", "Edited help"));
        ReloadSystem.reload();
        assertEquals("Edited help", LangMessages.MAIN_COMMAND_HEADER.getMessage());

        // Added before the restart, so the rewritten file must gain ADDON_HELLO with its default
        // and still keep the edited header.
        LangMessages.EXTERNAL_MESSAGES.add(AddonMessages.ADDON_HELLO);
        restart();
        lang = YamlConfiguration.loadConfiguration(file);
        assertEquals("Edited help", lang.getString("MAIN_COMMAND_HEADER"));
        assertEquals("Hello from the addon", lang.getString("ADDON_HELLO"));
        assertEquals("1.0.0", NextEssentials.VERSION);
    }

    @Test
    void colorRendersLegacyCodesAndMiniMessageTags() {
        var component = Messages.color("&aGreen <bold>bold</bold>");

        // Italic must be set to FALSE, not left NOT_SET.
        assertEquals(TextDecoration.State.FALSE, component.decoration(TextDecoration.ITALIC));
        assertEquals(LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize("<green>Green <bold>bold")),
                LegacyComponentSerializer.legacySection().serialize(component));
    }
}
