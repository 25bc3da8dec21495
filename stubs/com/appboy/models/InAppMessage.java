// Stand-in for the Appboy (Braze) SDK, which no registry serves: an in-app message, kept as the
// JSON the server sends (its text under "message").
package com.appboy.models;

import org.json.JSONObject;

public class InAppMessage {
    private final JSONObject json;

    public InAppMessage(JSONObject json) {
        this.json = json;
    }

    public String getMessage() {
        return json.optString("message");
    }

    public JSONObject forJsonPut() {
        return json;
    }
}
