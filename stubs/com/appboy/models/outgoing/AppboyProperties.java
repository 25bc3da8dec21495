// Stand-in for the Appboy (Braze) SDK, which no registry serves: the properties of a custom event.
package com.appboy.models.outgoing;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public JSONObject forJsonPut() {
        return new JSONObject(properties);
    }
}
