package com.selnozo.kgd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.ebs.EBSGateway;
import com.facebook.FacebookSignIn;
import com.payUMoney.sdk.Session;
import com.paytm.pgsdk.PaytmPGService;

import dealsserver.DealsServer;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test under Robolectric against the stub deals server, with the app's shared state as
 * a fresh start has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final FacebookSignIn.Profile ASHA = new FacebookSignIn.Profile("fb1001", "Asha Rao", "asha@example.com", "female",
            "https://facebook.example/asha", "https://deals-server.example/images/profile/fb1001.png");

    @Before
    public void freshStart() throws Exception {
        DealsServer.start();
        // Requests that earlier tests queued are sent before the server forgets what it received.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
        DealsServer.reset();
        ReflectionHelpers.setStaticField(Utility.class, "utility", null);
        ReflectionHelpers.setStaticField(User.class, "user", null);
        Cart.clear();
        PromoCode.setPromoCodes(null);
        FacebookSignIn.setProfile(null);
        PaytmPGService.setPaying(false);
        Session.setPaying(false);
        EBSGateway.setPaying(false);
    }

    /** Lets the main looper run until the condition holds, as the background requests answer. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** The next activity the given one starts, once it has started one. */
    static Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Launches the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Launches the activity that the given one starts next. */
    static <T extends Activity> T follow(Activity activity) throws Exception {
        return launch(started(activity));
    }

    /** Starts the app from its launcher, allowed the location but without a fix, and opens the main screen. */
    static DisplayActivity startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return follow(launch(MainActivity.class, null));
    }

    /** Gives the device a last known GPS fix. */
    static void lastFix(double lattitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lattitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signs Asha in as FacebookLogin does and waits for the server's wallet balance. */
    static User signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final User user = User.createInstance(ASHA.id, ASHA.name, ASHA.email, ASHA.gender, ASHA.link, ASHA.pictureUrl, ASHA.id, context);
        user.writeSharedPrefrences(context);
        await(() -> !user.getWalletBalance().equals("-1"));
        return user;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
