/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.mixpush;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Vendor push settings; this client has no push channel and only keeps them. */
public class MixPushConfig {
    private final Map<String, Object> values;

    private MixPushConfig(Map<String, Object> values) {
        this.values = values;
    }

    /** Reads the settings from a JSON object (key to value); null gives no settings. */
    public static MixPushConfig fromJson(JSONObject json) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.opt(key));
            }
        }
        return new MixPushConfig(values);
    }

    @Override
    public String toString() {
        return "MixPushConfig" + values;
    }
}
