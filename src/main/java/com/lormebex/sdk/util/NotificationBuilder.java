/*
 * Turns a PushMessage into a Notification on the gump_push channel, using the system info icon,
 * the title and the content; it builds the notification but does not post it.
 */
package com.lormebex.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.lormebex.sdk.bean.PushMessage;

public class NotificationBuilder {

    private static final String CHANNEL_ID = "gump_push";

    public Notification build(Context context, PushMessage push) {
        // The channel is created on every call. Creating a channel with an existing id is allowed
        // and keeps the user's settings. Channels and this Builder constructor need API 26 or
        // later.
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(push.title)
                .setContentText(push.content)
                .build();
    }
}
