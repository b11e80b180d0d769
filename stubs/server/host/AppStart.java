// The start example: does the host's part of Android for the app under Robolectric. It starts the
// deals server's replacement, opens MainActivity as the launcher does, follows it to the main
// screen and prints what the screens show. Run it with the README's start command.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnozo.kgd.DealSummary;
import com.selnozo.kgd.DisplayActivity;
import com.selnozo.kgd.MainActivity;
import com.selnozo.kgd.R;

import dealsserver.DealsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void openTheAppFromTheLauncher() throws Exception {
        DealsServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent next = null;
        // The app's location permission request is passed over, as by a user who waits.
        for (int i = 0; i < 500 && (next == null || next.getComponent() == null); i++) {
            waitAMoment();
            next = shadowOf(main).getNextStartedActivity();
        }
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, next).setup().get();
        ListView deals = (ListView) display.findViewById(R.id.nearbyDealsList);
        for (int i = 0; i < 500 && (deals.getAdapter() == null || deals.getAdapter().getCount() <= 3); i++) {
            waitAMoment();
        }

        System.out.println("Title: " + display.getTitle());
        ListAdapter drawer = ((ListView) display.findViewById(R.id.drawerList)).getAdapter();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getCount(); i++) {
            entries.append(i == 0 ? "" : ", ").append(drawer.getItem(i));
        }
        System.out.println("Drawer: " + entries);
        ListAdapter dealsAdapter = ((HeaderViewListAdapter) deals.getAdapter()).getWrappedAdapter();
        System.out.println("Deals near you:");
        for (int i = 0; i < dealsAdapter.getCount(); i++) {
            DealSummary deal = (DealSummary) dealsAdapter.getItem(i);
            System.out.println("  " + deal.getDealsName() + ", " + deal.getLocation() + ": Rs " + deal.getKgPrice() + ", " + deal.getDiscount() + "% off, " + deal.getDistance() + " km");
        }
    }

    private static void waitAMoment() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
