/*
 * Default body parser for ApiClient: it wraps the text as a JSON object, or gives null when the
 * text does not parse as one.
 */
package com.lormebex.sdk.net.http;

import com.lormebex.sdk.json.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {

    public Object handleResponse(String content) {
        try {
            return new JsonObjectWrapper(new JSONObject(content));
        } catch (JSONException e) {
            return null;
        }
    }
}
