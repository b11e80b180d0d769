/*
 * Tests FacebookLogin. With a stub profile set, it signs the user in, saves the id, registers with
 * DealsServer and fills the drawer header. Without a profile, it finishes with a failure toast and
 * no user.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import com.facebook.FacebookSignIn;

import dealsserver.DealsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 7: signing in with Facebook. */
public class SignInTest extends AppTest {

    @Test
    public void signsInRegistersAndShowsTheHeader() throws Exception {
        // Sets the profile that the stub sign-in returns.
        FacebookSignIn.setProfile(ASHA);
        FacebookLogin login = launch(FacebookLogin.class, null);
        assertTrue(login.isFinishing());
        assertEquals("Asha Rao", User.getUser().getName());
        // The user id is kept in the account preferences under webUserID.
        assertEquals("fb1001", RuntimeEnvironment.getApplication().getSharedPreferences("com.selnozo.kgd.account", Context.MODE_PRIVATE).getString("webUserID", null));
        // The wallet balance arrives after login, asynchronously.
        await(() -> User.getUser().getWalletBalance().equals("600"));
        assertEquals("asha@example.com", DealsServer.received("register.php").get(0).get("email_id"));

        final DisplayActivity display = startApp();
        assertEquals("Asha Rao", ((TextView) display.findViewById(R.id.userName)).getText().toString());
        // The wallet line ends with the balance.
        await(() -> ((TextView) display.findViewById(R.id.userWallet)).getText().toString().endsWith("600"));
    }

    @Test
    public void withoutAProfileNobodyIsSignedIn() {
        // No profile is set, so sign-in fails.
        FacebookLogin login = launch(FacebookLogin.class, null);
        assertTrue(login.isFinishing());
        assertNull(User.getUser());
        assertEquals("Facebook Login Failed. Please Try Again.", toast());
    }
}
