/*
 * Turns incoming Firebase messages into system notifications, unless the "global_publish"
 * preference has been set to false. Only messages with a notification payload get a notification,
 * while data-only messages are just logged. Every data entry is copied onto the tap intent as an
 * extra. A "cnt_id" key sends the tap to DealDetailActivity, and otherwise the tap goes to
 * MainActivity. A fixed notification ID means each new notification replaces the one shown before
 * it.
 */
package com.selnozo.kgd;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = "NotificationService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Utility.log(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Utility.log(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Utility.log(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // sendNotification reads getNotification() without a check, so it must only be called
            // after the null test above.
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
        // The default of true shows notifications until the preference has been explicitly stored
        // as false.
        boolean globalPublish = sharedPreferences.getBoolean("global_publish", true);
        if(globalPublish){
            Intent intent = new Intent();
            boolean action = false;
            if (remoteMessage.getData().size() > 0) {
                Utility.log(TAG, "Message data payload: " + remoteMessage.getData());
                Map<String,String> data = remoteMessage.getData();
                Set<String> keySet = data.keySet();
                // All pairs become extras whatever the key. "cnt_id" only chooses the target
                // activity, and DealDetailActivity receives it together with the other extras.
                for(String key: keySet){
                    if(key.equals("cnt_id")){
                        action = true;
                    }
                    String value = data.get(key);
                    intent.putExtra(key,value);
                }
            }

            if(action){
                Utility.log(TAG, "it is deal");
                intent.setClass(this, DealDetailActivity.class);
            }else {
                intent.setClass(this, MainActivity.class);
                //  it will ensure another instance of MainActivity will not open
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // With the fixed request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent
            // has its extras replaced by this message's extras. FLAG_ONE_SHOT lets it be sent only
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fallback title is kept when the payload title is null or blank. For example, "
            // " trims to length 0 and is replaced.
            String title = "Foodie Offers";
            if (remoteMessage.getNotification().getTitle() != null){
                if (remoteMessage.getNotification().getTitle().trim().length() > 0)
                    title = remoteMessage.getNotification().getTitle();
            }

            notificationBuilder.setContentTitle(title)
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            // Below Lollipop the launcher mipmap is the small icon, and from Lollipop on a
            // separate notification drawable is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }else{
                   notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            }
            // ID 0 is reused for every message, so only the latest notification stays visible.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }
}
