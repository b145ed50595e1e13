package me.sollenix.tasks;

import java.util.ArrayList;

import me.sollenix.NextEssentials;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;

/**
 * Runs tick() for every loaded player on each run. Runs task() when the running counter is a
 * multiple of 20.
 */
public class PlayersTask implements Runnable {

    /**
     * Counts players handled across all runs, not runs. With 2 players, task() fires for one
     * player every 10 runs.
     */
    private int i;

    public void run() {
        // Iterates a copy so players added or removed during a tick do not break the loop.
        for (GamePlayer gamePlayer : new ArrayList<>(GamePlayerManager.valuesLoaded())) {
            i++;
            try {
                gamePlayer.tick();
            } catch (Exception e) {
                NextEssentials.logError(getClass(), "Error while executing player tick task for " + gamePlayer.getPlayer().getName() + " (" + i + ") " + e.getMessage());
            }
            try {
                if (i % 20 == 0) {
                    gamePlayer.task();
                }
            } catch (Exception e) {
                NextEssentials.logError(getClass(), "Error while executing player task for " + gamePlayer.getPlayer().getName() + " (" + i + ") " + e.getMessage());
            }
        }
    }
}
