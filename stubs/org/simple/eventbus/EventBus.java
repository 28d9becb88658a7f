/*
 * Stand-in for the simple EventBus library (org.simple.eventbus), which no registry serves.
 * Delivers each posted event, on the posting thread, to every registered subscriber method that
 * is marked @Subscriber with the event's tag and takes the event's type. Sticky events are kept
 * per type and tag until removed and also reach later registerSticky calls.
 */
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide instance matches subscribers by reflection on each post, and every call runs on
 * the posting thread, unlike the simple EventBus library, which calls subscribers on the main
 * thread by default.
 */
public class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Map<String, Object> stickyEvents = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object[]> sticky;
        synchronized (this) {
            sticky = new ArrayList<>();
            for (Map.Entry<String, Object> entry : stickyEvents.entrySet()) {
                sticky.add(new Object[]{entry.getValue(), tagOf(entry.getKey())});
            }
        }
        for (Object[] event : sticky) {
            deliver(subscriber, event[0], (String) event[1]);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event, String tag) {
        synchronized (this) {
            stickyEvents.put(key(event.getClass(), tag), event);
        }
        post(event, tag);
    }

    public synchronized void removeStickyEvent(Class<?> type, String tag) {
        stickyEvents.remove(key(type, tag));
    }

    private static String key(Class<?> type, String tag) {
        return type.getName() + "#" + tag;
    }

    /**
     * Keys are the class name, '#' and the tag, so the text after the first '#' gives back the
     * tag.
     */
    private static String tagOf(String key) {
        return key.substring(key.indexOf('#') + 1);
    }

    private static void deliver(Object subscriber, Object event, String tag) {
        for (Method method : subscriber.getClass().getMethods()) {
            Subscriber mark = method.getAnnotation(Subscriber.class);
            Class<?>[] params = method.getParameterTypes();
            if (mark == null || params.length != 1 || !params[0].isInstance(event)
                    || !mark.tag().equals(tag)) {
                continue;
            }
            try {
                method.invoke(subscriber, event);
            } catch (Exception e) {
                throw new RuntimeException("subscriber " + method + " failed", e);
            }
        }
    }
}
