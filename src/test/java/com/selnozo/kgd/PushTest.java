/*
 * Tests the two Firebase services. deliver() builds a RemoteMessage from alternating key and value
 * strings, hands it to MyFirebaseMessagingService and returns the notification posted under id 0,
 * or null when none was posted. The token test checks that a refreshed token is stored in
 * NotificationPrefs and uploaded with the signed-in user and the current city.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import dealsserver.DealsServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 18: push messages and the token refresh. */
public class PushTest extends AppTest {

    static Notification deliver(String title, String... data) {
        Map<String, String> dataMap = new HashMap<>();
        // data must hold key and value pairs, because an odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            dataMap.put(data[i], data[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The body is fixed, so only the title and the data vary between calls.
        service.onMessageReceived(new RemoteMessage("sender", dataMap, new RemoteMessage.Notification(title, "Half price today")));
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is read; null means nothing was posted.
        return shadowOf(notifications).getNotification(0);
    }

    static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messagesNotifyAndOpenTheDealOrTheApp() {
        // A blank title " " is replaced by "Foodie Offers", and cnt_id makes the tap open
        // DealDetailActivity with that id.
        Notification deal = deliver(" ", "cnt_id", "104");
        assertEquals("Foodie Offers", shadowOf(deal).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(deal).getContentText().toString());
        assertEquals(DealDetailActivity.class.getName(), opens(deal).getComponent().getClassName());
        assertEquals("104", opens(deal).getStringExtra("cnt_id"));

        // Without cnt_id the tap opens MainActivity, with the data passed on as extras.
        Notification news = deliver("New in town", "city", "Pune");
        assertEquals("New in town", shadowOf(news).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), opens(news).getComponent().getClassName());
        assertEquals("Pune", opens(news).getStringExtra("city"));
    }

    @Test
    public void nothingIsShownWhileNotificationsAreOff() {
        // With global_publish false, the push posts no notification.
        RuntimeEnvironment.getApplication().getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).edit().putBoolean("global_publish", false).commit();
        assertNull(deliver("Hello", "cnt_id", "104"));
    }

    @Test
    public void aTokenRefreshIsStoredAndSentWithTheUserAndCity() throws Exception {
        signIn();
        Utility.getInstance().setCurrentCity(new City(2, "Pune", 18.5204, 73.8567, 0));
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).getString("firebase_token", null));
        // Waits for the second upload and checks that one, which carries the refreshed token.
        await(() -> DealsServer.received("firebase_instance_id.php").size() == 2);
        Map<String, String> sent = DealsServer.received("firebase_instance_id.php").get(1);
        assertEquals(token, sent.get("token_id"));
        assertEquals("fb1001", sent.get("social_id"));
        assertEquals("2", sent.get("city_id"));
    }
}
