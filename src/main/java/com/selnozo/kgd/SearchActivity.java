/*
 * Shows deal search results. Each tap on the search button trims the typed text. When the text is
 * not empty, the list in dealsFrame is replaced with a new one from search_deals.php, whose
 * request carries the word as "keyword" along with the current city and position.
 */
package com.selnozo.kgd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Shows the deals of the current city whose name or description holds the typed word.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.getInstance().sendTracker("Search", this);

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a word of nothing but spaces count as empty.
                String keyword = ((EditText) findViewById(R.id.searchWord)).getText().toString().trim();
                if (keyword.isEmpty()) {
                    Toast.makeText(SearchActivity.this, "Please Enter A Word To Search.", Toast.LENGTH_SHORT).show();
                } else {
                    // replace swaps out the previous result list, so only the latest search is
                    // shown.
                    getSupportFragmentManager().beginTransaction().replace(R.id.dealsFrame,
                            HomeFragment.dealsFragment("search_deals.php", "keyword", keyword)).commit();
                }
            }
        });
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
