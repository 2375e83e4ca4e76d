/*
 * Turns each incoming push message into a system notification that shows the message text and
 * opens FileManagerActivity when tapped. onMessageReceived builds the launch intent and passes it
 * to showNotification. showNotification makes sure the channel exists, wraps the intent in a
 * PendingIntent and posts the notification under an id taken from the clock.
 */
package com.velvatra.dir.android.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.velvatra.dir.android.activities.FileManagerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sa.filemanager.fileexplorer.managefiles.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(Context context, String message, Intent intent) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (O) on; creating the same channel id
        // again does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // PendingIntents must declare mutability on Android 12 and later; FLAG_UPDATE_CURRENT
        // updates the extras of an existing PendingIntent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        // This back-stack PendingIntent replaces the one set on the builder above, so a tap goes
        // through the task stack built from the same intent.
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Casting the millisecond clock to int gives each notification its own id in practice, so
        // new messages stack instead of replacing earlier ones.
        notificationManager.notify((int)System.currentTimeMillis(), notificationBuilder.build());
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Intent pushNotification = new Intent(this, FileManagerActivity.class);
        pushNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The text shown is the body of the message's notification payload.
        showNotification(this, remoteMessage.getNotification().getBody(), pushNotification);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
