// Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt here). Nobody is signed
// in unless a profile was given to it, which only a test or the start example does, as a person
// signing in would.
package com.facebook;

import android.app.Activity;

public class FacebookSignIn {
    private static Profile profile;

    public static void setProfile(Profile profile) {
        FacebookSignIn.profile = profile;
    }

    /** The signed-in person's profile, or null. */
    public static Profile signIn(Activity activity) {
        return profile;
    }

    public static class Profile {
        public final String id, name, email, gender, link, pictureUrl;

        public Profile(String id, String name, String email, String gender, String link, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.gender = gender;
            this.link = link;
            this.pictureUrl = pictureUrl;
        }
    }
}
