/*
 * Static entry point: init stores the app credentials and channel, persists the app id, reports
 * activation and starts PushService. start either shows the exchange ad, at most once a day, or
 * opens ContainerActivity for login. pay opens PaymentActivity with the caller's Bundle. The
 * static appId, appKey and channelId are read by other classes, so init has to run before start or
 * pay.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.json.JsonObjectWrapper;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.ResponseHandler;
import com.lormebex.sdk.util.DeviceUtil;

import java.io.File;

public class GumpSDK {
    /**
     * 登陆请求识别码
     */
    public static final int LOGIN_REQUEST_CODE = 5001;

    /**
     * 登出请求识别码
     */
    public static final int LOGOUT_REQUEST_CODE = 5002;

    /**
     * 绑定玩家请求识别码
     */
    public static final int BOUND_REQUEST_CODE = 5003;
    /**
     * 充值请求识别码
     */
    public static final int PAY_REQUEST_CODE = 9000;

    public static final String VERSION = "3.0.0";
    public static final int VERSIONCODE = 10;
    /**
     * Only set through setLogoShow.
     */
    public static boolean logoShown = false;
    public static String appId;
    public static String appKey;
    /**
     * Default channel used by the three-argument init.
     */
    public static String channelId = "1000";
    /**
     * Last extraInfo passed to the three-argument pay.
     */
    public static String payExtra;


    public interface Callback {
        public void onLogout();
    }

    /**
     * 初始化函数
     */

    public static void init(Context context, String appId_, String appKey_, String channelId_) {
        // Order: the statics are set first so the activation thread and PushService read the new
        // appId. The id is also persisted for later process runs.
        Log.d("GumpSDK", "GumpSDK " + VERSION + " initializing...");
        appId = appId_;
        appKey = appKey_;
        channelId = channelId_;
        GumpPreference.getInstance(context).setAppId(appId_);
        reportActivation(context);
        context.startService(new Intent(context, PushService.class));
    }

    public static void init(Context context, String appId_, String appKey_) {
        init(context, appId_, appKey_, "1000");
    }

    private static void reportActivation(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // A separate client aimed at the stats host. It runs on its own thread so init
                // does not block on the network.
                ApiClient client = ApiClient.getInstance(context, "http://stats.example");
                client.setResponseHandler(new ResponseHandler());
                ApiResponse response = client.newRequest("/v1/record_active.do")
                        .addParam("timestamp", System.currentTimeMillis()).addParam("sdk_app_id", GumpSDK.appId).addParam("event", "active")
                        .addParam("device_id", DeviceUtil.getDeviceId(context)).addParam("sdk_ver", GumpSDK.VERSION).execute();
                Log.d("basepay", "ping?app=sdk&stream=sce," + response.getStatus());
            }
        }.start();
    }

    public static void setLogoShow(boolean show) {
        logoShown = show;
    }

    public static String getVersion() {
        return VERSION;
    }

    private static void startLogin(Activity activity, int loginType) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("action_type", loginType);
        // The outcome reaches the caller's onActivityResult with LOGIN_REQUEST_CODE.
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * 直接登陆
     */
    public static void start(Activity activity) {
        // Shows the ad when at least a day has passed since it last showed; otherwise goes
        // straight to login with the saved type.
        if (GumpPreference.getInstance(activity).shouldShowExchange()) {

            showExchangeAd(activity);

        } else {

            int loginType = GumpPreference.getInstance(activity).getLoginType();
            startLogin(activity, loginType);
        }
    }

    private static void showExchangeAd(final Activity activity) {
        // requestExchange runs on the worker thread, and onResult runs on the UI thread through
        // the onPostExecute override.
        new CheckedAsyncTask(activity) {

            protected String[] requestExchange(Void... params) {
                ApiResponse response = ApiClient.getInstance(activity)
                        .newRequest("/v1/pay/appExchange.do")
                        .addParam("appId", GumpSDK.appId)
                        .execute();

                try {
                    Log.d("Exchange", response.getContent() + "");
                    JsonObjectWrapper json = (JsonObjectWrapper) response.getResult();
                    // Only code 100000 counts as success. Any other code, a null result or any
                    // exception returns null, which sends the user straight to login.
                    if (json != null && json.getInt("code") == 100000) {

                        String downUrl = json.getObject("data").getObject("app").getString("downloadUrl");
                        String picUrl = json.getObject("data").getObject("app").getString("picUrl");
                        // The image is downloaded to a file in the background, so ExchangeWindow
                        // can decode it from a path passed as a string extra.
                        File file = ImageFetcher.downloadBitmap(activity, picUrl);
                        return new String[]{file.getAbsolutePath(), downUrl};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onResult(String[] result) {
                if (result != null) {
                    // Stored so ExchangeWindow can restart login when it closes. Login is
                    // therefore not started here.
                    ExchangeWindow.returnActivity = activity;
                    Intent intent = new Intent(activity, ExchangeWindow.class);
                    intent.putExtra("bitmap", result[0]);
                    intent.putExtra("downUrl", result[1]);
                    activity.startActivity(intent);
                } else {
                    int loginType = GumpPreference.getInstance(activity).getLoginType();
                    startLogin(activity, loginType);
                }
                // Calls CheckedAsyncTask.onPostExecute to dismiss the loading dialog, because the
                // override below replaces that method.
                super.onPostExecute(result);
            }

            @Override
            protected Object doInBackground(Object... params) {
                // The task is started with an empty Void array, so this cast holds.
                return requestExchange((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((String[]) result);
            }

        }.startTask();
    }

    public static void logout(Activity activity, Callback callback) {
        // Only invokes the callback; no stored state is cleared.
        if (callback != null) {
            callback.onLogout();
        }
    }

    public static void pay(Activity activity, Bundle payInfo, String extraInfo) {
        payExtra = extraInfo;
        // The caller's Bundle is modified in place, adding extraInfo so PaymentActivity can read
        // it back.
        payInfo.putString(ApiEndpoints.PayParamKeys.extraInfoKey, extraInfo);
        pay(activity, payInfo);
    }

    public static void pay(Activity activity, Bundle payInfo) {
        GumpPreference.getInstance(activity).getLoginType();
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(ApiEndpoints.PayParamKeys.payInfoKey, payInfo);
        // The result returns to the caller's onActivityResult under PAY_REQUEST_CODE.
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }

}
