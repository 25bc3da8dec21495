package com.kochava.base;

import org.json.JSONObject;

// Stand-in for the Kochava SDK, which no registry serves: a processed deep link.
public class Deeplink {
    // Where the link leads; "" when there is none.
    public final String destination;
    // The link's query parameters.
    public final JSONObject params;

    Deeplink(String destination, JSONObject params) {
        this.destination = destination;
        this.params = params;
    }
}
