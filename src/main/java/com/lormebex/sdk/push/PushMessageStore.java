/*
 * Asks the server for the push messages queued for this app and device, and turns the returned
 * data array into PushMessage objects. The request runs synchronously through ApiClient, so this
 * must be called off the main thread.
 */
package com.lormebex.sdk.push;

import android.content.Context;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushMessageStore {

    private Context context;

    public PushMessageStore(Context context) {
        this.context = context;
    }

    public List<PushMessage> fetchMessages() {
        ApiResponse response = ApiClient.getInstance(context).newRequest("/v1/push/messages.do")
                .addParam("sdk_app_id", GumpSDK.appId)
                .addParam("device_id", DeviceUtil.getDeviceId(context)).execute();
        try {
            // After a failed request getContent is null, so building the JSONObject fails and the
            // catch returns null.
            JSONArray data = new JSONObject(response.getContent()).getJSONArray("data");
            List<PushMessage> messages = new ArrayList<PushMessage>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                PushMessage message = new PushMessage();
                // The get* methods throw on a missing or mistyped field, so one bad item drops the
                // whole batch and the method returns null.
                message.id = item.getInt("id");
                message.nextInterval = item.getLong("nextInterval");
                message.title = item.getString("title");
                message.content = item.getString("content");
                messages.add(message);
            }
            // An empty array is reported as null, the same as a failure, so callers treat null as
            // "nothing to show".
            return messages.isEmpty() ? null : messages;
        } catch (Exception e) {
            return null;
        }
    }
}
