/*
 * Shows the page named by the "url" extra in a WebView, with an up arrow in the action bar that
 * behaves as the back key.
 */
package com.selnozo.kgd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the page of the "url" extra, such as an advertisement's.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is looked up by the id webView, so this layout must hold one for the page to
        // load.
        setContentView(R.layout.fragment_terms_nconditions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.getInstance().sendTracker("Web View", this);
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; it is handled as a back press and consumed,
        // and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
