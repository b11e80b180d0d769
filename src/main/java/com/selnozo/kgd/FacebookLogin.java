package com.selnozo.kgd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.facebook.FacebookSignIn;

/**
 * Signs the user in with Facebook, registers the user on the server (which answers the wallet
 * balance) and keeps the account for DisplayActivity's header; then it finishes.
 */
public class FacebookLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.getInstance().sendTracker("Facebook Login", this);

        FacebookSignIn.Profile profile = FacebookSignIn.signIn(this);
        if (profile == null) {
            Toast.makeText(this, "Facebook Login Failed. Please Try Again.", Toast.LENGTH_LONG).show();
        } else {
            User user = User.createInstance(profile.id, profile.name, profile.email, profile.gender, profile.link, profile.pictureUrl, profile.id, this);
            user.writeSharedPrefrences(this);
        }
        finish();
    }
}
