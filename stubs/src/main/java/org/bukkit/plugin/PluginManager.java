// Stand-in for the Paper server: registers listeners and hands events to them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private record Registration(Listener listener, Method method, Class<?> eventType) {
    }

    /**
     * Takes every public @EventHandler method of one event parameter.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                registrations.add(new Registration(listener, method, method.getParameterTypes()[0]));
            }
        }
    }

    public void unregister(Listener listener) {
        registrations.removeIf(registration -> registration.listener() == listener);
    }

    /**
     * A synchronous event must be fired on the main thread and an asynchronous one off it. A
     * handler's exception is printed and the other handlers still run.
     */
    public void callEvent(Event event) {
        if (event.isAsynchronous() == Bukkit.getServer().isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered "
                    + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        for (Registration registration : registrations) {
            if (!registration.eventType().isInstance(event)) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                System.out.println("Could not pass event " + event.getEventName() + " to " + registration.listener().getClass().getName());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
