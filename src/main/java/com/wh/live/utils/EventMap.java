package com.wh.live.utils;

import java.util.HashMap;

/**
 * The parameters of one global event sent to JS. getInstance starts a new map for each event, and
 * add chains its entries.
 */
public class EventMap extends HashMap<String, Object> {
    public static EventMap getInstance() {
        return new EventMap();
    }

    public EventMap add(String key, Object value) {
        put(key, value);
        return this;
    }
}
