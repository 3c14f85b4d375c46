/*
 * A background service that polls PushMessageStore on a single-thread scheduler, posts a
 * notification for each message returned, and sends a stats acknowledgement after each post. Each
 * run schedules the next, using the interval carried by the last message. START_STICKY asks the
 * system to recreate the service after it is killed.
 */
package com.lormebex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.ResponseHandler;
import com.lormebex.sdk.push.PushMessageStore;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.NotificationBuilder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

    private Timer timer = new Timer();
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private NotificationManager notificationManager;
    /**
     * 300,000 ms, the first delay. After that it is replaced by each message's nextInterval.
     */
    private long pushInterval = 5 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        // Schedules one run only. The task reschedules itself at the end of each run.
        executor.schedule(pushTask, pushInterval, TimeUnit.MILLISECONDS);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops the pending run and interrupts a running one.
        executor.shutdownNow();
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    TimerTask pushTask = new TimerTask() {
        @Override
        public void run() {

            PushMessageStore pushStore = new PushMessageStore(getApplicationContext());
            List<PushMessage> messages = pushStore.fetchMessages();

            if (messages != null) {
                NotificationBuilder notificationBuilder = new NotificationBuilder();
                for (PushMessage push : messages) {
                    // When several messages arrive, the last one's interval decides the next
                    // delay.
                    pushInterval = push.nextInterval;
                    Notification notification = notificationBuilder.build(getApplicationContext(), push);
                    try {
                        // The notification id comes from the message id, so a repeated id replaces
                        // the earlier notification. A failure here skips only that message's ack.
                        notificationManager.notify(push.id + 1, notification);
                        // Each acknowledgement runs on its own new thread.
                        sendPushAck();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //下次时机
            executor.schedule(pushTask, pushInterval, TimeUnit.MILLISECONDS);
        }
    };

    private void sendPushAck(){
        new Thread() {
            @Override
            public void run() {
                ApiClient client = ApiClient.getInstance(getApplicationContext(), "http://stats.example");
                client.setResponseHandler(new ResponseHandler());
                // Same stats host as the activation report, with event push_ack.
                ApiResponse response = client.newRequest("ping?app=sdk&stream=sce").addParam("sdk_app_id", GumpSDK.appId)
                        .addParam("event", "push_ack")
                        .addParam("device_id", DeviceUtil.getDeviceId(getApplicationContext())).execute();
                Log.d("PushService", "ping?app=sdk&stream=sce," + response.getStatus());
            }
        }.start();
    }
}
