/*
 * A broadcast receiver that starts LocationService once the device finishes booting. It copies the
 * saved notification settings from the "NotificationPrefs" preferences into the service intent.
 */
package com.selnozo.kgd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReciever extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Utility.log("service","receiver");
        // Any other broadcast delivered to this receiver is logged and ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {

            Intent nearbyNotifyIntent = new Intent(context, LocationService.class);
            SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationPrefs",
                    Context.MODE_PRIVATE);
            // Defaults when nothing was saved: an interval of 20, both publish flags true, and a
            // null token.
            nearbyNotifyIntent.putExtra("nearby_interval", sharedPreferences.getInt("nearby_interval",20));
            nearbyNotifyIntent.putExtra("server_publish", sharedPreferences.getBoolean("server_publish",true));
            nearbyNotifyIntent.putExtra("nearby_publish", sharedPreferences.getBoolean("nearby_publish",true));
            nearbyNotifyIntent.putExtra("firebase_token", sharedPreferences.getString("firebase_token", null));
            context.startService(nearbyNotifyIntent);
        }
    }
}
