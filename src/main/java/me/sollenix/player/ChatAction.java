/*
 * Prompts a player for a chat reply. The constructor sends optional chat lines and a title, task
 * replays the title and a sound while the prompt is open, and perform closes it and hands the
 * reply to the consumer.
 */
package me.sollenix.player;

import java.time.Duration;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.NonNull;

import me.sollenix.system.LangMessages;
import me.sollenix.utils.Messages;

import net.kyori.adventure.title.Title;

import org.bukkit.Sound;

@Getter
public class ChatAction {

    private final @NonNull GamePlayer player;
    private final @NonNull String subtitleMessage;
    private final @NonNull Consumer<String> action;
    private int index;

    public ChatAction(@NonNull GamePlayer player,
                      @NonNull String subtitleMessage,
                      @NonNull Consumer<String> action,
                      String... chatMessages) {
        this.player = player;
        this.subtitleMessage = subtitleMessage;
        this.action = action;
        for (String chatMessage : chatMessages) {
            player.sendMessage(chatMessage);
        }
        sendActionTitle();
    }

    public void perform(String message) {
        // Cleared before the consumer runs, so the consumer can register a new chat action without
        // it being overwritten.
        player.setChatAction(null);
        // An empty title with a 1 ms stay replaces the 1.5 s prompt title.
        player.getPlayer().showTitle(Title.title(
                Messages.color(""), Messages.color(""),
                Title.Times.times(Duration.ofSeconds(0), Duration.ofMillis(1), Duration.ofSeconds(0))
        ));
        action.accept(message);
    }

    public void task() {
        // Plays the sound on every other call, starting with the first (index 0, 2, 4...).
        if (index % 2 == 0) {
            player.getPlayer().playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 2);
        }
        index++;
        sendActionTitle();
    }

    private void sendActionTitle() {
        player.getPlayer().showTitle(Title.title(
                Messages.color(LangMessages.ACTION_CHAT.getMessage()), Messages.color(subtitleMessage),
                Title.Times.times(Duration.ofSeconds(0), Duration.ofMillis(1500), Duration.ofSeconds(0))
        ));
    }

}
