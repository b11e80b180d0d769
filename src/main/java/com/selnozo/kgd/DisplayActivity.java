/*
 * Hosts the app's main screen: a navigation drawer whose items either swap fragments into the
 * content frame or launch rate and share intents, category buttons that open the deal list for one
 * category, and a header with the signed-in user's name, email, wallet balance and picture.
 * onCreate works out a title from the stored user location and city, builds the drawer, and
 * simulates a tap on the first item to show the home fragment. It then schedules a one-time
 * promotion popup and forwards a push-message extra to the deal detail screen. The drawer item
 * listener, the drawer toggle callbacks and the back-press handler all read and write the
 * currentPosition and title fields. User and wallet data are reloaded from shared preferences on
 * every resume.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayActivity extends AppCompatActivity implements WebCallBackImage, HomeFragment.OnFragmentInteractionListener, FeedbackFragment.OnFeedbackFragmentInteractionListener, PrivacyPolicyFragment.OnFragmentInteractionListener, TermsNConditionsFragment.OnTermsNConditionsFragmentInteractionListener, CancallationPolicyFragment.OnFragmentInteractionListener, AddRestaurantFragment.OnFragmentInteractionListener {
    /**
     * Lets the anonymous listeners, timers and handlers below refer to the activity without
     * qualifying this.
     */
    private Activity activity = this;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerParentView;
    /**
     * Order fixes the drawer positions, and both the startup click and the back-press handler
     * select home by its index 0. Each label must match a case in the item listener's switch, or
     * it falls to the default branch.
     */
    private String[] drawerItems = {"home", "share app", "rate us", "feedback", "add restaurant", "privacy policy", "terms and conditions", "cancellation policy", "notification"};
    /**
     * Title of the current drawer page; onDrawerClosed puts it back after the drawer has shown its
     * own fixed title.
     */
    private String title = "";
    /**
     * Header text built in onCreate, reused as the home page title.
     */
    private String location ="";
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Drawer position of the page on screen; 0 means home, which onBackPressed checks.
     */
    private int currentPosition;
    /**
     * True for two seconds after a first back press on home; a second press in that window closes
     * the activity.
     */
    private boolean doubleBackToExitPressedOnce=false;
    private SharedPreferences sharedPreferences;
    /**
     * Polls the wallet balance; onPause cancels it and onResume starts a new one.
     */
    private Timer walletTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display);
        // Shows the home/up button, which the drawer toggle turns into the drawer indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        drawerList = (ListView)findViewById(R.id.drawerList);
        drawerParentView = findViewById(R.id.drawerParentView);

        //read state from bundle if any
        if(savedInstanceState !=null){
            // Restores the location and city saved by onSaveInstanceState into Utility, but only
            // when both were present in the bundle.
            Location location = (Location) savedInstanceState.getSerializable("user_location");
            City city = (City)savedInstanceState.getSerializable("current_city");
            if(location!=null && city!=null){
                Utility.getInstance().setUserLocation(location);
                Utility.getInstance().setCurrentCity(city);
            }
        }
        //save registration id in server
        MyFirebaseInstanceIDService.sendRegistrationToServer(activity);

        // Removes any click listener from the user header.
        findViewById(R.id.userInfo).setOnClickListener(null);

        /*************************set title***************************/
        try {
            Location userLocation = Utility.getInstance().getUserLocation();
            Location cityLocation = Utility.getInstance().getCurrentCity().getCityLocation();

            // Exact double equality: the city name is used only when the user stands at the city's
            // own coordinates, otherwise the position is reverse geocoded.
            if (userLocation.getLattitude() == cityLocation.getLattitude() && userLocation.getLongitude() == cityLocation.getLongitude()) {
                location = Utility.getInstance().getCurrentCity().getCityName();
            } else {
                try {
                    Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                    Utility.log("compare", userLocation.getLattitude() + ", " + userLocation.getLongitude() + "vs \n" + Utility.getInstance().getCurrentCity().getLattitude());

                    List<Address> addressList = geocoder.getFromLocation(userLocation.getLattitude(), userLocation.getLongitude(), 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        for (int i = 0; i <= address.getMaxAddressLineIndex() && i < 2; i++) {
                            Utility.log("address " + i, address.getAddressLine(i));
                            location = location + " " + address.getAddressLine(i);
                        }
                    } else {
                        // No geocoder result, like an I/O failure below, falls back to the city
                        // name.
                        location = Utility.getInstance().getCurrentCity().getCityName();
                    }
                } catch (IOException e) {
                    location = Utility.getInstance().getCurrentCity().getCityName();
                }
            }
        }catch (Exception e){
            // Any other exception while reading the location or city starts MainActivity in a new
            // task, clearing this one.
            e.printStackTrace();
            Intent intent = new Intent(activity,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setTitle(location);



        /***************   Drawer make                      ************************/

        actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.app_id, R.string.app_name){

            // While the drawer is open a fixed title is shown, and the stored page title returns
            // on close. invalidateOptionsMenu makes onPrepareOptionsMenu run so the share items
            // hide while the drawer is open.
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                setTitle(title);
                invalidateOptionsMenu();//onPrepareOptionsMenu will be called here
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                setTitle("KhauGali Deals");
                invalidateOptionsMenu();
            }
        };
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle follows drawer slides, so its indicator and the open/close callbacks track
        // the drawer; syncState aligns the indicator with the current state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, drawerItems));

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so the rate and share cases can undo the position change.
                int previousPosition = currentPosition;
                currentPosition = position;
                Fragment fragment;
                FragmentManager fragmentManager ;
                Map<String, Object> eventValue ;
                Intent sendIntent,myIntent;
                String drawerItem = drawerItems[position];
                // The tapped row is highlighted even for rate and share, which leave the page
                // unchanged.
                drawerList.setItemChecked(position, true);
                switch (drawerItem){
                    case "rate us":
                        // Rate and share open other apps and leave the current fragment in place,
                        // so the position goes back to that fragment's, which the back press reads.
                        currentPosition = previousPosition;
                        // Logs an AppsFlyer rate event before opening the store page for this
                        // package.
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_rate", null);
                        myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("market://details?id=com.selnozo.kgd"));
                        startActivity(myIntent);
                        break;
                    case "share app":
                        currentPosition = previousPosition;

                        // Share logs an AppsFlyer event with a description, then offers the
                        // plain-text link to any app handling ACTION_SEND.
                        eventValue = new HashMap<String, Object>();
                        eventValue.put("af_description", "app share");
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_share", eventValue);

                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download SelnoZo android app from Play Store. https://play.google.com/store/apps/details?id=com.selnozo.kgd&hl=en");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case "home":
                        // Each page case replaces whatever is in contentFrame with its fragment
                        // and stores the title so onDrawerClosed restores it. Home shows the
                        // computed location instead of its label.
                        fragment = new HomeFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        Utility.log("check", "home");
                        title = location;
                        setTitle(location);
                        break;
                    case "notification":
                        fragment = new NotificationFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        title = drawerItem;
                        setTitle(drawerItem);
                        break;
                    case "feedback":
                        fragment = new FeedbackFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        title = drawerItem;
                        setTitle(drawerItem);
                        break;
                    case "add restaurant":
                        fragment = new AddRestaurantFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        title = drawerItem;
                        setTitle(drawerItem);
                        break;
                    case "privacy policy":
                        fragment = new PrivacyPolicyFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        title = drawerItem;
                        setTitle(drawerItem);
                        break;
                    case "terms and conditions":
                        fragment = new TermsNConditionsFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        title = drawerItem;
                        setTitle(drawerItem);
                        break;
                    case "cancellation policy":
                        fragment = new CancallationPolicyFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit();

                        title = drawerItem;
                        setTitle(drawerItem);
                        break;

                    // Reached only by a label without its own case, and every current entry of
                    // drawerItems has one. Here the title changes, but the page and the stored
                    // title stay the same.
                    default:
                        Utility.log("check",drawerItem);
                        setTitle(drawerItem);
                        break;
                }
                // Closing the drawer fires onDrawerClosed, which sets the title again from the
                // title field.
                drawerLayout.closeDrawer(drawerParentView);
            }
        });


        // Simulates a tap on position 0 so the home fragment loads through the same listener,
        // setting the title, the checked row and currentPosition as a real tap would.
        drawerList.performItemClick(drawerList.getAdapter().getView(0,null,null),0,drawerList.getAdapter().getItemId(0));


        /******************* category onclick     ***************************/
        findViewById(R.id.restaurantCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category button opens the deal list with a fixed id string and a display
                // name. The ids are not consecutive, so they cannot be derived from button order.
                showCategoryDeals("1", "Restaurant");
            }
        });

        findViewById(R.id.iceCream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDeals("2", "Ice Cream");
            }
        });

        findViewById(R.id.cafe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDeals("3", "Cafe");
            }
        });

        findViewById(R.id.barnlounges).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDeals("4", "Bar N Lounges");
            }
        });

        findViewById(R.id.fastnfood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDeals("7", "Fast Food");
            }
        });

        findViewById(R.id.cakes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDeals("13", "Cakes N Choclates");
            }
        });

        //show active promotion alert
        showPromotionAlert();

        /*********************check firebase push data    *******************/
        try {
            // Extras from a notification tap are scanned. A cnt_id key opens the deal detail
            // screen with its value and stops the scan, and other keys are only logged. With no
            // extras, getExtras() returns null and the empty catch skips the block.
            Set<String> set = getIntent().getExtras().keySet();
            Iterator<String> keys = set.iterator();
            while (keys.hasNext()){
                String key = keys.next();
                String value = getIntent().getExtras().getString(key);
                if(key.equals("cnt_id")){
                    Intent intent = new Intent(activity,DealDetailActivity.class);
                    intent.putExtra(key,value);
                    startActivity(intent);
                    break;
                }
                Utility.log("fire data",key+" = "+value);
            }
        }catch (Exception e){

        }

    }


    /****************************************************************
     ************************function def  ***********************
     ************************************************************/

    private void showPromotionAlert(){
        // Runs one second later on the thread that created the Handler, here the UI thread running
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final City city = Utility.getInstance().getCurrentCity();
                if (city!=null && city.isPromotionAlertActive()) {
                    // The flag is cleared on the city object before showing, so later calls with
                    // the same city object skip the popup.
                    city.setPromotionAlertActive(false);
                    final AlertDialog adb = new AlertDialog.Builder(activity).create();
                    // Back presses and outside taps do not close the dialog; only the close image
                    // dismisses it.
                    adb.setCancelable(false);
                    adb.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    View view = getLayoutInflater().inflate(R.layout.alert_pop_up_cross, null);
                    view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    ImageView closeImageView = (ImageView) view.findViewById(R.id.close);
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adb.dismiss();
                        }
                    });
                    WebView browser = (WebView) view.findViewById(R.id.webView);
                    browser.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Caching is turned off and the cache cleared, so the city's promotion URL is
                    // loaded fresh each time.
                    browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    browser.getSettings().setAppCacheEnabled(false);
                    browser.clearCache(true);
                    browser.loadUrl(city.getPromotionAlertUrl());

                    adb.setView(view);
                    adb.show();
                }
            }
        }, 1000);
    }

    /**
     * Holder for a name, number and email that can be turned into a JSON object.
     */
    private class Contact{

        private String name;
        private String phoneNumber;
        private String emailId;

        public Contact(String name, String phoneNumber, String emailId) {
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.emailId = emailId;
        }

        public JSONObject getJSON(){
            JSONObject result = new JSONObject();
            try {
                result.put("name",name);
                result.put("number",phoneNumber);
                // A null email is written as an empty string; a JSONException is swallowed and the
                // partly filled object returned.
                result.put("email",emailId ==null?"":emailId);
            } catch (JSONException e) {

            }
            return result;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getEmailId() {
            return emailId;
        }
    }

    /**
     * Passes the id and name to CategoryDealActivity as the extras category_id and category_name.
     */
    private void showCategoryDeals(String category_id, String category_name){
        Intent intent = new Intent(activity, CategoryDealActivity.class);
        intent.putExtra("category_id", category_id);
        intent.putExtra("category_name",category_name);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.log("activity", "onResume");

        // Each default equals its key, so a missing key reads back as its own name. For example,
        // with no saved account webUserID equals "webUserID" and the header is hidden.
        sharedPreferences =activity.getSharedPreferences("com.selnozo.kgd.account",MODE_PRIVATE);
        String webUserId = sharedPreferences.getString("webUserID", "webUserID");
        String name = sharedPreferences.getString("name", "name");
        String emailID = sharedPreferences.getString("emailID", "emailID");
        String gender = sharedPreferences.getString("gender", "gender");
        String link = sharedPreferences.getString("link", "link");
        String imageUri = sharedPreferences.getString("imageUri", "imageUri");
        String appUserId = sharedPreferences.getString("appUserId", "appUserId");
        if(!webUserId.equals("webUserID")){
            findViewById(R.id.userInfo).setVisibility(View.VISIBLE);

            TextView userNametextView = (TextView)findViewById(R.id.userName);
            TextView userEmailtextView = (TextView)findViewById(R.id.userEmail);
            userNametextView.setText(name);
            userEmailtextView.setText(emailID);

            // Builds the user from the stored fields only when none exists yet, so an instance
            // already in memory is kept as is.
            if(User.getUser() == null){
                User.createInstance(webUserId,name,emailID,gender,link,imageUri,appUserId, activity);
                Utility.log("activity", "user is null");
            }

            final User user = User.getUser();
            final Timer timer = new Timer();
            walletTimer = timer;
            // Checks every 500 ms from time 0 on the timer's background thread until the balance
            // is no longer "-1". It then posts the text to the UI thread, where views must be
            // touched, and cancels itself.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(!user.getWalletBalance().equals("-1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView)findViewById(R.id.userWallet)).setText("Wallet: \u20B9 "+user.getWalletBalance());
                            }
                        });
                        timer.cancel();
                    }
                }
            },0,500);

            /*************************set user profile image      *******************/
            new DownloadWebUrlImage(imageUri, this, (ImageView)findViewById(R.id.profilePic), 2456).execute();
        }else {
            findViewById(R.id.userInfo).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until a resume with a stored account has created a timer.
        if(walletTimer != null) {
            walletTimer.cancel();
        }
    }

    /**
     * Empty listener callbacks here and below satisfy the fragments' interaction interfaces;
     * fragment calls to them have no effect.
     */
    @Override
    public void onFeedbackFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Share items are hidden while the drawer is open. The second item is looked up by id 76
        // and may be absent, hence the null check.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerParentView);
        menu.findItem(R.id.action_share).setVisible(!drawerOpen);
        MenuItem item = menu.findItem(76);
        if(item!=null){
            item.setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator once restored state has been applied.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its indicator to the new configuration.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore Utility's location and city after the activity is
        // recreated.
        outState.putSerializable("user_location",Utility.getInstance().getUserLocation());
        outState.putSerializable("current_city",Utility.getInstance().getCurrentCity());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result ;

        // The toggle consumes taps on the home icon to open or close the drawer; other items reach
        // the share check and then the superclass.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            result = true;
        }else {

            if (item.getItemId() == R.id.action_share) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_description", "app share");
                AppsFlyerLib.getInstance().trackEvent(activity, "af_share", eventValue);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download SelnoZo android app from Play Store. https://play.google.com/store/apps/details?id=com.selnozo.kgd&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
            // Runs for share too, so the result is whatever the superclass returns.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // On home, the first back press only shows a toast, and a second within 2000 ms finishes
        // through the default handler. On any other page, back returns home by simulating a tap on
        // position 0.
        if(currentPosition==0){
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            }else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 2000);
            }
        } else {
            drawerList.performItemClick(drawerList.getAdapter().getView(0,null,null),0,drawerList.getAdapter().getItemId(0));
        }

    }

    @Override
    public void onPrivacyPolicyFragmentInteraction(Uri uri) {

    }

    @Override
    public void onTermsNConditionFragmentInteraction(Uri uri) {

    }

    @Override
    public void onCancallationPolicyFragmentInteraction(Uri uri) {

    }

    @Override
    public void onHomeFragmentInteraction(Uri uri) {

    }

    @Override
    public void onAddRestaurantFragmentInteraction(Uri uri) {

    }

    @Override
    public void processBitmap(@Nullable Bitmap result, int requestCode, int responseCode, String responseMessage, ImageView imageView) {
        // Only a 200 response sets the bitmap, and only for request code 2456, the code onResume
        // gives the profile-picture download; other codes are ignored.
        if(responseCode==HttpURLConnection.HTTP_OK) {
            switch (requestCode) {
                case 2456:
                    imageView.setImageBitmap(result);
                    break;
            }
        }
    }
}
