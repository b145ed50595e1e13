// Stand-in for the Paper server: runs tasks by server tick (20 a second). The main thread calls
// mainThreadHeartbeat once a tick; synchronous tasks run there, asynchronous ones on worker threads.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/**
 * A class whose scheduling methods return nothing, where Bukkit's scheduler is an interface whose
 * methods return a BukkitTask that can be cancelled.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async worker");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    private static final class Task {
        private final Runnable runnable;
        private final boolean async;
        private final long period;
        private long nextRun;

        private Task(Runnable runnable, boolean async, long nextRun, long period) {
            this.runnable = runnable;
            this.async = async;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    private void schedule(Runnable runnable, boolean async, long delay, long period) {
        tasks.add(new Task(runnable, async, currentTick + Math.max(1, delay), period));
    }

    /**
     * The plugin argument is ignored by every method here; Bukkit rejects a null or disabled
     * plug-in.
     */
    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        schedule(task, true, 0, -1);
    }

    public void runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        schedule(task, true, delay, -1);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(task, false, delay, -1);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        schedule(task, true, delay, Math.max(1, period));
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        schedule(task, false, delay, Math.max(1, period));
    }

    /**
     * Starts every task that is due at this tick; a task's exception is printed.
     */
    public void mainThreadHeartbeat() {
        currentTick++;
        for (Task task : tasks) {
            if (task.nextRun > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            Runnable guarded = () -> {
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    System.out.println("Task threw an exception");
                    e.printStackTrace(System.out);
                }
            };
            if (task.async) {
                workers.execute(guarded);
            } else {
                guarded.run();
            }
        }
    }

    /**
     * Drops what is not started yet and waits a while for the running asynchronous tasks.
     */
    public void shutdown() throws InterruptedException {
        tasks.clear();
        workers.shutdown();
        workers.awaitTermination(10, TimeUnit.SECONDS);
    }
}
