/*
 * Hosts the deal list of one category. The launching intent supplies "category_name", which is
 * used for the title and the tracker, and "category_id", which goes as an extra parameter to
 * category_deals.php through HomeFragment.dealsFragment, so that request also carries the current
 * city and the user's position.
 */
package com.selnozo.kgd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The deals of one category, titled with its name.
 */
public class CategoryDealActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_deal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String categoryName = getIntent().getStringExtra("category_name");
        setTitle(categoryName);
        Utility.getInstance().sendTracker("Category " + categoryName, this);

        // On a recreated activity the fragment manager restores the list on its own; replacing it
        // here again would build a fresh list and fetch it a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.dealsFrame,
                    HomeFragment.dealsFragment("category_deals.php", "category_id", getIntent().getStringExtra("category_id"))).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
