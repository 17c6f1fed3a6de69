/*
 * Handles two push events. A new token is stored, marked unsent and handed to SendTokenOnAppOpen
 * for upload. A data message naming a category and post is recorded, starts a fetch of recent
 * posts, and posts a notification whose tap opens DetailActivity's "Notification" branch with the
 * same ids.
 */
package com.valbetia.androidjunglee.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valbetia.androidjunglee.DetailActivity;
import com.valbetia.androidjunglee.database.DBUtility;
import com.valbetia.androidjunglee.utils.DataFetchFromJson;

import java.util.Map;

/**
 * Receives push messages about new posts and new push tokens.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "posts";

    @Override
    public void onNewToken(String token) {
        DBUtility.UpdateTokenValue(getApplicationContext(), token);
        // The flag goes to false first; SendTokenOnAppOpen sets it back to true only when the
        // server accepts the token, so a failed upload leaves it false.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean("sentTokenToServer", false).apply();
        SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Both keys must hold decimal integers; a missing or non-numeric value makes parseInt
        // throw and no notification is shown.
        int catId = Integer.parseInt(data.get("catId"));
        int msgId = Integer.parseInt(data.get("msgId"));
        String title = data.get("title");
        String message = data.get("message");
        // The message is recorded through DBUtility before any fetch starts. Below, catId 0 stands
        // for no particular category: the general recent-posts list is fetched and stored under
        // category 0.
        DBUtility.UpdateNotification_status(catId, msgId, getApplicationContext(), title, message);
        // the post is fetched so that DetailActivity finds its row
        if (catId != 0)
            DataFetchFromJson.getRecentPostCategoriesWiseRequest(getApplicationContext(), catId);
        else
            DataFetchFromJson.getRecentPostRequest(getApplicationContext(), catId);

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("Class", "Notification");
        intent.putExtra("catId", catId);
        intent.putExtra("msgId", msgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // msgId is the request code, so each post gets its own pending intent; a repeat of the
        // same msgId reuses it, and FLAG_UPDATE_CURRENT swaps in the new extras. FLAG_IMMUTABLE
        // keeps other apps from changing them.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, msgId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating one that already exists leaves it as it
        // is, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Posts", NotificationManager.IMPORTANCE_DEFAULT));
        // Notifying with msgId replaces any notification already shown for the same post instead
        // of adding a second.
        manager.notify(msgId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
