/*
 * Wraps an org.json object so lookups of absent keys give defaults instead of throwing: 0 for a
 * missing or non-numeric int, and null for a missing string or object.
 */
package com.lormebex.sdk.json;

import org.json.JSONObject;

public class JsonObjectWrapper {

    private JSONObject json;

    public JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }

    public int getInt(String name) {
        return json.optInt(name);
    }

    public String getString(String name) {
        return json.optString(name, null);
    }

    public JsonObjectWrapper getObject(String name) {
        JSONObject object = json.optJSONObject(name);
        return object == null ? null : new JsonObjectWrapper(object);
    }
}
