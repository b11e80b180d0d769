/*
 * Tests a category shortcut and the search screen. Deal names are read off the DealsAdapter
 * through DealsListTest's helpers. names joins each name with a trailing semicolon, so a whole
 * list compares as one string.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import dealsserver.DealsServer;

import org.junit.Test;

/** Jobs 4 and 5: the category shortcuts and the search. */
public class CategoryAndSearchTest extends AppTest {

    static String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < DealsListTest.deals(activity).getCount(); i++) {
            names.append(DealsListTest.deals(activity).getItem(i).getDealsName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void aCategoryShowsItsDeals() throws Exception {
        DisplayActivity display = startApp();
        click(display, R.id.cafe);
        final CategoryDealActivity category = follow(display);
        assertEquals("Cafe", category.getTitle().toString());
        // The category list gets its adapter only when the request answers, so the test waits for
        // one.
        await(() -> DealsListTest.list(category).getAdapter() != null);
        assertEquals("Cold Coffee Pitcher;Filter Coffee Combo;", names(category));
        // The Cafe shortcut requests category id 3.
        assertEquals("3", DealsServer.received("category_deals.php").get(0).get("category_id"));
    }

    @Test
    public void searchRefusesAnEmptyWordAndShowsTheMatches() throws Exception {
        startApp();
        final SearchActivity search = launch(SearchActivity.class, null);
        click(search, R.id.searchButton);
        assertEquals("Please Enter A Word To Search.", toast());
        ((EditText) search.findViewById(R.id.searchWord)).setText(" coffee ");
        click(search, R.id.searchButton);
        // The word is padded with spaces and still matches. The list itself may be absent until
        // results arrive, hence the null check.
        await(() -> DealsListTest.list(search) != null && DealsListTest.list(search).getAdapter() != null);
        assertEquals("Cold Coffee Pitcher;Filter Coffee Combo;", names(search));
    }
}
