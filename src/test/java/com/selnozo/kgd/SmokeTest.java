package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import dealsserver.DealsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        DealsServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertNotNull(next);
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, next).setup().get();
        System.out.println("TITLE " + display.getTitle());
        assertEquals("Mumbai", display.getTitle().toString());
    }
}
