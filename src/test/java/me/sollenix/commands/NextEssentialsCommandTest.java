/*
 * Drives the nextessentials command through the test server's join, perm and cmd lines, on a fresh
 * server for each test, and compares the exact lines each player receives. It covers subcommand
 * replies, the two permission messages, refusal of a second run of an async command while one is
 * in progress, refusal of a non-player sender, and tab completion of the first argument.
 */
package me.sollenix.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import me.sollenix.NextEssentials;
import me.sollenix.ServerTestBase;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;
import me.sollenix.system.commands.SingleCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NextEssentialsCommandTest extends ServerTestBase {

    @BeforeEach
    void startServer() throws Exception {
        start(null);
    }

    /**
     * Runs the command line as the player and returns the lines it got for it.
     */
    private List<String> run(Player player, String command) {
        // Counting the received lines first lets the result hold only this command's replies; the
        // subList view is copied because the received list keeps growing.
        int before = player.getReceived().size();
        server.line("cmd " + player.getName() + " " + command);
        return new ArrayList<>(player.getReceived().subList(before, player.getReceived().size()));
    }

    @Test
    void subcommandsAnswerAnAdmin() throws Exception {
        // The admin node alone is not enough for reload and modules, which each need their own
        // node, as the next test shows.
        Player admin = join("Steve", "nextessentials.admin", "nextessentials.reload", "nextessentials.modules");

        List<String> help = run(admin, "nextessentials");
        assertEquals(7, help.size());
        assertEquals("NextEssentials Help", help.get(0));
        assertEquals(help, run(admin, "nextessentials unknown"));
        assertEquals(List.of("NextEssentials", "Licensed for: No-license", "Version: 1.0.0", "Addons: 0"), run(admin, "nextessentials status"));
        // RELOAD in capitals still matches, so subcommand names are compared ignoring case; the
        // expected reply keeps its trailing space.
        assertEquals(List.of("Configuration successfully reloaded! "), run(admin, "nextessentials RELOAD"));
        assertEquals(List.of("Modules (0): ."), run(admin, "nextessentials modules"));
        // Debug flips the static DEBUG flag on each call, so the second call turns it off again.
        assertEquals(List.of("Debug mode enabled!"), run(admin, "nextessentials debug"));
        assertTrue(NextEssentials.DEBUG);
        assertEquals(List.of("Debug mode disabled!"), run(admin, "nextessentials debug"));
    }

    @Test
    void permissionsAreChecked() throws Exception {
        Player player = join("Alex");
        // Without nextessentials.admin the whole command is refused with the generic message; with
        // it, reload and modules still refuse with the plug-in's own text.
        assertEquals(List.of("I'm sorry, but you do not have permission to perform this command."), run(player, "nextessentials status"));

        server.line("perm Alex nextessentials.admin");
        for (String subcommand : new String[]{"reload", "modules"}) {
            assertEquals(List.of("You don't have permission to use this command!"), run(player, "nextessentials " + subcommand));
        }
    }

    @Test
    void asyncCommandRefusesASecondRunUntilTheFirstEnds() throws Exception {
        Player player = join("Steve");
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        SingleCommand slow = new SingleCommand("slow") {
            @Override
            protected void playerPerform(GamePlayer gamePlayer, String[] args) {
                runs.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        slow.setAsync(true);
        // Both calls run in one main-thread task, so the second arrives while the first is held on
        // the latch and is refused; the first sends nothing, leaving the refusal as the only
        // received line.
        server.sync(() -> {
            slow.registerNative();
            player.performCommand("slow");
            player.performCommand("slow");
        });
        assertEquals(List.of("Previous command is processing, wait for it to perform this one!"), player.getReceived());

        release.countDown();
        // A further call would be refused again until the processing flag clears.
        await(() -> !GamePlayerManager.get(player.getUniqueId()).isCommandProcessing());
        server.line("cmd Steve slow");
        // Two runs are the first call and this one; the refused call never reached playerPerform.
        await(() -> runs.get() == 2);
    }

    @Test
    void consoleIsRefused() {
        List<String> lines = new ArrayList<>();
        // A bare sender that is not a Player and holds every permission, so the refusal comes from
        // the sender's type; the expected text keeps its raw &c code.
        CommandSender console = new CommandSender() {
            public void sendMessage(String message) {
                lines.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "CONSOLE";
            }
        };
        server.sync(() -> Bukkit.getServer().getCommandMap().dispatch(console, "nextessentials status"));
        assertEquals(List.of("&cThis command is not available in console."), lines);
    }

    @Test
    void firstArgumentIsCompletedWhateverItsCase() {
        Player admin = join("Steve", "nextessentials.admin");
        var commandMap = Bukkit.getServer().getCommandMap();

        assertEquals(List.of("reload"), commandMap.tabComplete(admin, "nextessentials RE"));
        // An empty first argument offers four subcommands, and nothing is offered once the first
        // argument is complete.
        assertEquals(4, commandMap.tabComplete(admin, "nextessentials ").size());
        assertTrue(commandMap.tabComplete(admin, "nextessentials reload ").isEmpty());
        assertFalse(commandMap.tabComplete(admin, "nextessentials s").isEmpty());
    }
}
