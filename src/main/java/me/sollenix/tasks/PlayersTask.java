package me.sollenix.tasks;

import java.util.ArrayList;

import me.sollenix.NextEssentials;
import me.sollenix.manager.GamePlayerManager;
import me.sollenix.player.GamePlayer;

/**
 * Runs tick() for every loaded player on each run. Runs task() for every loaded player when the
 * run counter is a multiple of 20.
 */
public class PlayersTask implements Runnable {

    /**
     * Counts runs, so every player gets task() once every 20 runs.
     */
    private int runs;

    public void run() {
        runs++;
        // Iterates a copy so players added or removed during a tick do not break the loop.
        for (GamePlayer gamePlayer : new ArrayList<>(GamePlayerManager.valuesLoaded())) {
            try {
                gamePlayer.tick();
            } catch (Exception e) {
                NextEssentials.logError(getClass(), "Error while executing player tick task for " + gamePlayer.getPlayer().getName() + " (" + runs + ") " + e.getMessage());
            }
            try {
                if (runs % 20 == 0) {
                    gamePlayer.task();
                }
            } catch (Exception e) {
                NextEssentials.logError(getClass(), "Error while executing player task for " + gamePlayer.getPlayer().getName() + " (" + runs + ") " + e.getMessage());
            }
        }
    }
}
