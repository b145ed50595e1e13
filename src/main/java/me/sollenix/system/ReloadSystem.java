/*
 * Keeps reload callbacks. setRun runs a callback immediately, then stores it so every later reload
 * reruns it in registration order.
 */
package me.sollenix.system;

import java.util.ArrayList;
import java.util.List;

public class ReloadSystem {
    private final static List<Runnable> reloadMethods = new ArrayList<>();

    public static void setRun(Runnable run){
        run.run();
        reloadMethods.add(run);
    }

    public static void reload(){
        for(Runnable it : reloadMethods)
            it.run();
    }
}
