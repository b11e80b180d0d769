/*
 * Tests the feedback and add-restaurant forms opened from the drawer. fillInOrder presses submit
 * while each field is still empty, expects that field's message, then fills the field. For the
 * last two fields, email and mobile, it also tries "invalid" and expects the same message. A final
 * submit must show the closing message, and then each test reads what the stub server received.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import dealsserver.DealsServer;

import java.util.Map;

import org.junit.Test;

/** Jobs 12 and 13: feedback and add restaurant, their checks in order, then the post. */
public class FormsTest extends AppTest {

    /** Opens the drawer entry, then fills the fields one by one, each time expecting the next message. */
    static void fillInOrder(int drawerPosition, int submit, int[] fields, String[] values, String[] messages) throws Exception {
        DisplayActivity display = startApp();
        ((ListView) display.findViewById(R.id.drawerList)).performItemClick(null, drawerPosition, drawerPosition);
        // The form appears after the drawer click, so the test waits for its submit button.
        await(() -> display.findViewById(submit) != null);
        for (int i = 0; i < fields.length; i++) {
            click(display, submit);
            assertEquals(messages[i], toast());
            ((TextView) display.findViewById(fields[i])).setText(values[i]);
            // The last two fields, email and mobile, are also checked for format and not only for
            // presence.
            if (i >= fields.length - 2) {
                ((TextView) display.findViewById(fields[i])).setText("invalid");
                click(display, submit);
                assertEquals(messages[i], toast());
                ((TextView) display.findViewById(fields[i])).setText(values[i]);
            }
        }
        click(display, submit);
        // messages has one entry more than fields; its last is the thanks shown after the post.
        await(() -> messages[fields.length].equals(toast()));
    }

    @Test
    public void feedbackIsCheckedAndPosted() throws Exception {
        fillInOrder(3, R.id.submitEnquiry, new int[]{R.id.nameEnquiry, R.id.feedbackEnquiry, R.id.emailEnquiry, R.id.mobileNoEnquiry},
                new String[]{"Ravi", "More cafes please", "ravi@mail.example", "9123456780"},
                new String[]{"Please Give Your Name.", "Please Give Your Feedback.", "Please Enter A Valid Email Address.",
                        "Please Enter A Valid 10 digit Mobile Number.", "Thanks for your feedback."});
        // The post goes out in the background, so the test waits until the server has recorded it.
        await(() -> DealsServer.received("enquiry.php").size() == 1);
        Map<String, String> enquiry = DealsServer.received("enquiry.php").get(0);
        assertEquals("More cafes please", enquiry.get("feedback"));
        assertEquals("9123456780", enquiry.get("mobile_no"));
    }

    @Test
    public void restaurantRequestIsCheckedAndPosted() throws Exception {
        // Drawer position 4 opens the restaurant form, as 3 opened feedback.
        fillInOrder(4, R.id.submitRestaurant, new int[]{R.id.nameRestaurant, R.id.cityRestaurant, R.id.locationRestaurant, R.id.emailRestaurant, R.id.phoneRestaurant},
                new String[]{"Spice Hut", "Pune", "Camp", "hut@mail.example", "8123456789"},
                new String[]{"Please Give Your Name.", "Please Give Your City.", "Please Give Your Location.", "Please Enter A Valid Email Address.",
                        "Please Enter A Valid 10 digit Mobile Number.", "Thanks for your request. We will contact you shortly"});
        await(() -> DealsServer.received("restaurantaddrequest.php").size() == 1);
        Map<String, String> request = DealsServer.received("restaurantaddrequest.php").get(0);
        assertEquals("Spice Hut", request.get("rest_name"));
        assertEquals("Camp", request.get("location"));
    }
}
