/*
 * Saves the current Firebase instance token to the private "NotificationPrefs" preferences and
 * posts it to a remote endpoint, adding the signed-in user's web ID and the current city's ID when
 * they exist. Token refreshes call the static sendRegistrationToServer with the service itself as
 * the Context, and other code can call it with any Context. The server's response is not used.
 */
package com.selnozo.kgd;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

    public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


        @Override
        public void onTokenRefresh() {
          sendRegistrationToServer(this);
        }

        public static void sendRegistrationToServer(Context con) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // MyFirebaseMessagingService reads its "global_publish" flag from this same
            // preferences file.
            SharedPreferences preferences = con.getSharedPreferences("NotificationPrefs",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("firebase_token",refreshedToken);
            // commit writes synchronously, so the read logged on the next line already sees the
            // new token.
            editor.commit();
            Utility.log("test1", "myfirebaseInstanceIdService " + preferences.getString("firebase_token",null));
            Utility.log("FirebaseInstanceId", "Refreshed token: " + refreshedToken);

            // The token is null until Firebase has generated one, and then nothing is posted.
            if (refreshedToken != null) {
            String url =
                    "https://deals-api.example/" +
                            "kgdapp/" +
                            "firebase_instance_id.php";
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("token_id", refreshedToken);
            if(User.getUser()!= null){
                // social_id is sent only when a user exists and the web ID is non-empty, so an
                // empty string is never posted.
                if (User.getUser().getWebUserID() != null && User.getUser().getWebUserID().length() > 0){
                    postParams.put("social_id",User.getUser().getWebUserID());
                }
            }
            if(Utility.getInstance().getCurrentCity() != null){
                String cityId = Utility.getInstance().getCurrentCity().getId()+"";
                postParams.put("city_id",cityId);
            }

            // 123 is the request code handed back to the callback, which ignores it.
            new DownloadWebUrlText(
                            url,
                            postParams,
                            DownloadWebUrl.METHOD.POST, new WebCallBackString() {
                        @Override
                        public void processString(@Nullable String responseString, int requestCode, int responseCode, String responseMessage) {
                        // the server response is ignored
                        }
                    }, 123).execute();

            }
        }
    }
