// Stand-in for the Paper server: the runnable server. It loads plug-ins by their plugin.yml, runs
// the main thread at 20 ticks a second and takes console lines: join <name> [address], quit <name>,
// kick <name>, chat <name> <text>, perm <name> <permission>, cmd <name> <command line>,
// tab <name> <command line>, stop; any other line is a console command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer extends Server {
    private final File folder;
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean running = true;

    public StandInServer(File folder) {
        this.folder = folder;
    }

    /**
     * Run from the server's folder: loads plugins/*.jar and reads console lines until stop or the
     * end of input.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                server.started.await();
                String line;
                while (server.running && (line = reader.readLine()) != null) {
                    if (!line.isBlank()) {
                        server.line(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            server.line("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.run(jars == null ? List.of() : List.of(jars));
        System.exit(0);
    }

    /**
     * Starts a server on a thread of its own with these plug-in jars or class folders, and returns
     * once they are enabled.
     */
    public static StandInServer start(File folder, File... plugins) throws InterruptedException {
        StandInServer server = new StandInServer(folder);
        new Thread(() -> server.run(List.of(plugins)), "Server thread").start();
        server.started.await();
        return server;
    }

    private void run(List<File> plugins) {
        mainThread = Thread.currentThread();
        Bukkit.setServer(this);
        plugins.forEach(this::enable);
        System.out.println("Done! Server started with " + enabled.size() + " plugin(s).");
        started.countDown();
        while (running) {
            long start = System.nanoTime();
            Runnable runnable;
            while ((runnable = mainQueue.poll()) != null) {
                runnable.run();
            }
            getScheduler().mainThreadHeartbeat();
            long left = 50 - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
        enabled.forEach(this::disable);
        try {
            getScheduler().shutdown();
        } catch (InterruptedException ignored) {
        }
        System.out.println("Server stopped.");
        stopped.countDown();
    }

    /**
     * Loads the plug-in by the main of its plugin.yml and enables it; an exception is printed and
     * leaves the plug-in out, disabled when it was built.
     */
    private void enable(File source) {
        JavaPlugin plugin = null;
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, getClass().getClassLoader());
            URL descriptionUrl = loader.findResource("plugin.yml");
            if (descriptionUrl == null) {
                System.out.println("Could not load " + source + ": no plugin.yml");
                return;
            }
            PluginDescriptionFile description;
            try (InputStream in = descriptionUrl.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
            System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
            enabled.add(plugin);
        } catch (Throwable e) {
            System.out.println("Error occurred while enabling " + source + ": " + e);
            e.printStackTrace(System.out);
            if (plugin != null) {
                disable(plugin);
            }
        }
    }

    /**
     * Disables the plug-in; an exception is printed.
     */
    private void disable(JavaPlugin plugin) {
        System.out.println("Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            System.out.println("Error occurred while disabling " + plugin.getName() + ": " + e);
            e.printStackTrace(System.out);
        }
    }

    /**
     * Runs one console line and returns when it is done; call it off the main thread.
     */
    public void line(String line) {
        String[] parts = line.split(" ", 3);
        String name = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "join" -> join(name, parts.length > 2 ? parts[2] : "127.0.0.1");
            case "quit", "kick" -> withPlayer(name, player -> {
                if (parts[0].equals("kick")) {
                    getPluginManager().callEvent(new PlayerKickEvent(player));
                }
                getPluginManager().callEvent(new PlayerQuitEvent(player));
                online.remove(name.toLowerCase());
                System.out.println(player.getName() + " left the game");
            });
            case "chat" -> chat(name, parts.length > 2 ? parts[2] : "");
            case "perm" -> permissions(name).add(parts[2]);
            case "cmd" -> withPlayer(name, player -> player.performCommand(parts[2]));
            case "tab" -> withPlayer(name, player -> System.out.println(getCommandMap().tabComplete(player, parts[2])));
            case "stop" -> {
                running = false;
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            default -> sync(() -> getCommandMap().dispatch(getConsoleSender(), line));
        }
    }

    /**
     * Runs the action on the main thread for the online player of that name, if there is one.
     */
    private void withPlayer(String name, Consumer<Player> action) {
        sync(() -> {
            Player player = player(name);
            if (player != null) {
                action.accept(player);
            }
        });
    }

    /**
     * The pre-login event on this thread, then login and join on the main thread, with the offline
     * UUID of the name.
     */
    private void join(String name, String address) {
        try {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            InetAddress inetAddress = InetAddress.getByName(address);
            AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, inetAddress, uuid);
            getPluginManager().callEvent(preLogin);
            if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                refuse(name, preLogin.kickMessage());
                return;
            }
            sync(() -> {
                Player player = new Player(uuid, name, permissions(name));
                PlayerLoginEvent login = new PlayerLoginEvent(player);
                getPluginManager().callEvent(login);
                if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                    refuse(name, login.kickMessage());
                    return;
                }
                online.put(name.toLowerCase(), player);
                getPluginManager().callEvent(new PlayerJoinEvent(player));
                System.out.println(name + " joined the game");
            });
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    private void refuse(String name, Component kickMessage) {
        System.out.println(name + " was refused: " + PlainTextComponentSerializer.plainText().serialize(kickMessage));
    }

    /**
     * The chat event on this thread; unless it is cancelled, every online player gets the line.
     */
    private void chat(String name, String text) {
        Player player = player(name);
        if (player == null) {
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            online.values().forEach(receiver -> receiver.sendMessage("<" + name + "> " + text));
        }
    }

    private Set<String> permissions(String name) {
        return permissions.computeIfAbsent(name.toLowerCase(), key -> ConcurrentHashMap.newKeySet());
    }

    /**
     * The online player of that name, or null, which is printed.
     */
    public Player player(String name) {
        Player player = online.get(name.toLowerCase());
        if (player == null) {
            System.out.println("No player " + name + " is online.");
        }
        return player;
    }

    /**
     * Runs the task on the main thread and waits for it; an exception is printed.
     */
    public void sync(Runnable task) {
        if (isPrimaryThread()) {
            task.run();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        mainQueue.add(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            } finally {
                done.complete(null);
            }
        });
        try {
            done.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("The main thread did not run the task", e);
        }
    }
}
