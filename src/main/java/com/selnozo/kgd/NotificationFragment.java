/*
 * Shows two notification switches, global and nearby, restores their checked state from the
 * "NotificationPrefs" preferences (both default to on), and keeps those preferences and a location
 * service in step with them. Toggling the global switch shows a blocking loading dialog, checks
 * connectivity, then posts the new state with the device's Firebase token to a server. Only a
 * reply whose message is "successfully." saves the global flag; any other outcome flips the switch
 * back. The nearby switch can be turned on only while the global switch is on, and each change to
 * it is saved and sent to LocationService with the interval and server flag held in
 * NotifyNearbyTimeSetting.
 */
package com.selnozo.kgd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views and preferences are looked up in onCreateView, so the listeners, saveStateOnServer and
 * networkFailure all rely on it having run first.
 */
public class NotificationFragment extends Fragment {
    private Switch nearByNotificationSwitch;
    private Switch globalNotificationSwitch;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the dialog from the most recent global toggle; a new toggle replaces the reference, so
     * the success path and networkFailure dismiss whichever dialog was opened last.
     */
    private Dialog pDialog;
    /**
     * Kept in a field so networkFailure can detach this exact listener and then attach it again.
     */
    private CompoundButton.OnCheckedChangeListener globalCheckedChangeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        globalNotificationSwitch = (Switch) view.findViewById(R.id.global_notification_switch);
        nearByNotificationSwitch = (Switch) view.findViewById(R.id.nearby_notification_switch);
        sharedPreferences = getActivity().getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);

        // Checked states are restored before any listener is attached, so restoring them neither
        // calls the server nor starts the service.
        nearByNotificationSwitch.setChecked(sharedPreferences.getBoolean("nearby_publish", true));
        globalNotificationSwitch.setChecked(sharedPreferences.getBoolean("global_publish", true));

        globalCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Every change to the global switch lands here while this listener is attached,
                // whether the user or code makes it, and each one starts a server round trip.
                saveStateOnServer(isChecked);

            }
        };
        globalNotificationSwitch.setOnCheckedChangeListener(globalCheckedChangeListener);

        // Turning nearby off may come from the global switch's answer after the user has left this
        // screen, so that branch uses the application context, which outlives the activity.
        final Context context = getActivity().getApplicationContext();
        nearByNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (isChecked) {
                    // While global is off, turning nearby on is refused. The switch is unchecked
                    // again, which re-enters this listener with isChecked false and takes the off
                    // branch, saving false and telling the service.
                    if (globalNotificationSwitch.isChecked()) {
                        editor.putBoolean("nearby_publish", true);
                        editor.commit();
                        // The interval and server flag are the static values last stored by
                        // NotifyNearbyTimeSetting.createInstance; before any call they are 0 and
                        // false.
                        Intent nearbyNotifyIntent = new Intent(getActivity(), LocationService.class);
                        nearbyNotifyIntent.putExtra("nearby_interval", NotifyNearbyTimeSetting.getTimeInterval());
                        nearbyNotifyIntent.putExtra("server_publish", NotifyNearbyTimeSetting.isPublishedFromServer());
                        nearbyNotifyIntent.putExtra("nearby_publish", true);
                        // The token is read from preferences and is null if none was saved there.
                        nearbyNotifyIntent.putExtra("firebase_token", sharedPreferences.getString("firebase_token", null));
                        getActivity().startService(nearbyNotifyIntent);
                    } else {
                        Toast.makeText(getActivity(), "All Notification should be on", Toast.LENGTH_SHORT).show();
                        nearByNotificationSwitch.setChecked(false);
                    }
                } else {

                    editor.putBoolean("nearby_publish", false);
                    editor.commit();
                    Intent nearbyNotifyIntent = new Intent(context, LocationService.class);
                    nearbyNotifyIntent.putExtra("nearby_interval", NotifyNearbyTimeSetting.getTimeInterval());
                    nearbyNotifyIntent.putExtra("server_publish", NotifyNearbyTimeSetting.isPublishedFromServer());
                    nearbyNotifyIntent.putExtra("nearby_publish", false);
                    nearbyNotifyIntent.putExtra("firebase_token", sharedPreferences.getString("firebase_token", null));
                    context.startService(nearbyNotifyIntent);
                }
            }
        });
        return view;
    }

    private void saveStateOnServer(final boolean state) {

        // The dialog cannot be dismissed by back or by an outside touch, so it stays up until the
        // reply reaches the success branch or networkFailure.
        pDialog = new Dialog(getActivity());
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getActivity().getLayoutInflater().inflate(R.layout.loading_layout, null);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.animation_Image);
        loadingImage.setImageResource(R.drawable.loading_animation);
        TextView messageText = (TextView) view.findViewById(R.id.message_Text);
        messageText.setText("Please Wait...");
        // The cast assumes loading_animation is an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
        anim.start();
        pDialog.setContentView(view);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        InternetConnectivity internetConnectivity = new InternetConnectivity(new NetworkCallBack() {
            @Override
            public void networkCallBack(boolean isAvailable, int code) {

                // Connectivity is checked first; with no network, networkFailure runs and no
                // request is sent.
                if (isAvailable) {
                    Map<String, String> urlParams = new HashMap<>();
                    // This token is read from FirebaseInstanceId at send time, not from the
                    // "firebase_token" preference that the service intents use.
                    urlParams.put("token_id", FirebaseInstanceId.getInstance().getToken());
                    // Turning the switch on posts published=0, and turning it off posts
                    // published=1.
                    urlParams.put("published", state ? "0" : "1");
                    String url = "https://deals.example/" + "kgdapp/" + "notification_on_off.php";
                    DownloadWebUrlText downloadWebUrlText = new DownloadWebUrlText(url, urlParams, DownloadWebUrl.METHOD.POST, new WebCallBackString() {
                        @Override
                        public void processString(@Nullable String result, int requestCode, int responseCode, String responseMessage) {

                            // Any response other than HTTP 200 reverts the switch. So does a body
                            // that is not a JSON object, or a message other than "successfully."
                            // (case ignored). A missing message becomes the empty string through
                            // optString and also fails.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                Utility.log("result_on_off", result);
                                JSONObject mainObject;
                                try {
                                    mainObject = new JSONObject(result);
                                    String message = mainObject.optString("message");
                                    if(message.equalsIgnoreCase("successfully.")){
                                        // The dialog is dismissed only while the fragment is
                                        // attached, but the preference writes below run either
                                        // way.
                                        if (isAdded()) {
                                            if (pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        if (state) {
                                            editor.putBoolean("global_publish", true);
                                            editor.commit();
                                        } else {
                                            // Unchecking nearby fires its listener, which saves
                                            // nearby_publish as false and tells LocationService.
                                            // If nearby is already unchecked, setChecked does not
                                            // change the state and the listener is not called.
                                            nearByNotificationSwitch.setChecked(false);
                                            editor.putBoolean("global_publish", false);
                                            editor.commit();
                                        }
                                    } else {
                                        networkFailure(state);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    networkFailure(state);
                                }
                            } else {
                                networkFailure(state);
                            }
                        }
                    }, 1);
                    downloadWebUrlText.execute();
                } else {
                    networkFailure(state);
                }
            }
        }, 1);
        internetConnectivity.execute();
    }

    // Reverts the global switch without re-triggering the server call.
    private void networkFailure(boolean state) {
        // Nothing is reverted when the fragment is detached or the dialog is no longer showing.
        // The switch then keeps the user's choice while the stored global_publish keeps its old
        // value.
        if (isAdded()) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                globalNotificationSwitch.setOnCheckedChangeListener(null);
                globalNotificationSwitch.setChecked(!state);
                globalNotificationSwitch.setOnCheckedChangeListener(globalCheckedChangeListener);
            }
        }
    }
}
