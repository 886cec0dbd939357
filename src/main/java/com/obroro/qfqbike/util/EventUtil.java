/*
 * Thin wrapper over the default EventBus that guards register and unregister with isRegistered, so
 * repeated calls do nothing instead of failing.
 */
package com.obroro.qfqbike.util;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装
 */
public class EventUtil {

    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // EventBus throws when the same object registers twice.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
