/*
 * Holds the signed-in user as a static singleton. createInstance Base64-encodes the profile link
 * and builds the User, whose constructor immediately posts the profile to the server's register
 * endpoint with request code 5678; it then calls the FCM token registration. The server reply
 * arrives in processString, which sets the wallet balance and the expert flag. getUser returns
 * null until createInstance has run. writeSharedPrefrences saves the profile fields, but not the
 * balance or expert flag, to the "com.selnozo.kgd.account" preferences.
 */
package com.selnozo.kgd;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable, WebCallBackString {
    /**
     * Replaced on every createInstance call; each call also sends a new registration request.
     */
    private static User user;
    private String webUserID;
    private String name;
    private String emailID;
    private String gender;
    private String link;
    private String imageUri;
    private String appUserID;

    /**
     * Stays "-1" until the register reply or PaymentDoneActivity's wallet request supplies a
     * value.
     */
    private String walletBalance = "-1";
    private boolean userExpert = false;

    private User(){}

    private User(String webUserID, String name, String emailID, String gender, String link, String imageUri, String appUserID) {
        this.webUserID = webUserID;
        this.name = name;
        this.emailID = emailID;
        this.gender = gender;
        this.link = link;
        this.imageUri = imageUri;
        this.appUserID = appUserID;

        Map<String, String> params = new HashMap<String, String>();
        params.put("social_id", webUserID);
        params.put("name", name);
        params.put("email_id", emailID);
        params.put("link", link);
        params.put("gender", gender);
        // The party name is always "fb", and the link sent here is already Base64-encoded by
        // createInstance.
        params.put("party_name", "fb");
        params.put("user_app_id", appUserID);

        String updateUri = "https://deals-server.example/" + "app/" + "register.php";
        new DownloadWebUrlText(updateUri, params, this, 5678).execute();

    }

    public static User createInstance(String webUserID, String name, String emailID, String gender, String link, String imageUri, String appUserID, Context mContext) {
        // A null link becomes an empty string so getBytes can run; an empty link encodes to an
        // empty string.
        if (link == null)
            link = "";
        byte[] data = null;
        try {
            data = link.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (data == null)
            Base64.encodeToString("Error".getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT wraps lines and appends a newline, e.g. "abc" becomes "YWJj\n", and that
        // encoded form is what is stored and sent.
        link = Base64.encodeToString(data, Base64.DEFAULT);
        user = new User(webUserID, name, emailID, gender, link, imageUri, appUserID);

        // Called after the singleton is assigned.
        MyFirebaseInstanceIDService.sendRegistrationToServer(mContext);
        return user;
    }

    public void writeSharedPrefrences(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("com.selnozo.kgd.account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("webUserID", webUserID);
        editor.putString("name", name);
        editor.putString("emailID", emailID);
        editor.putString("gender", gender);
        editor.putString("link", link);
        editor.putString("imageUri", imageUri);
        editor.putString("appUserId", appUserID);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public String getWebUserID() {
        return webUserID;
    }

    public String getName() {
        return name;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getGender() {
        return gender;
    }

    public String getLink() {
        return link;
    }

    public String getImageUri() {
        return imageUri;
    }

    public static User getUser() {
        return user;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    @Override
    public void processString(@Nullable String response, int requestCode, int responseCode, String errorMessage) {
        Utility.log("response web", response + " test");
        // Only HTTP 200 replies to request 5678 are handled; a reply without "wallet_balance" sets
        // the balance to "", because optString returns an empty string.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            if (requestCode == 5678) {
                try {
                    JSONObject res = new JSONObject(response);
                    this.walletBalance = res.optString("wallet_balance");
                    // "exp" in any case marks the user as expert; nothing here sets the flag back
                    // to false.
                    if (res.optString("user_type").equalsIgnoreCase("exp"))
                        userExpert = true;
                } catch (JSONException e) {
                }
            }
        }
    }
}
