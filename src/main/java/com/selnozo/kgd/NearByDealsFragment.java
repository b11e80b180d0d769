/*
 * Shows a paged list of deals under a swipeable ad banner, loading both from web services named by
 * the fragment's arguments. Each request first checks connectivity through InternetConnectivity,
 * which calls networkCallBack with a request code; that starts a DownloadWebUrlText whose answer
 * returns through processString to parseDeals or parseAds. Deals arrive nine at a time into
 * bufferDealSummaries. The first page moves straight into the shown list and the next page is
 * prefetched, while each later page waits in the buffer until Show More appends it and fetches
 * another. The options menu re-sorts the shown deals in place or opens search.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own connectivity, text and image callback. Request codes 2456 and 2457 lead
 * to 2435 and 2436, which keep the deals flow apart from the ads flow.
 */
public class NearByDealsFragment extends Fragment implements NetworkCallBack, WebCallBackString, WebCallBackImage {
    /**
     * Bundle keys for the four newInstance arguments: deals service name and parameters, then ad
     * service name and parameters.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Appended to the fixed service base URL in networkCallBack to form the deals address.
     */
    private String urlWebServiceName;
    /**
     * Query parameters for the deals service. networkCallBack overwrites its start and limit
     * entries on every page request, so they always match the latest page asked for.
     */
    private Map<String, String> urlMap;
    private String adWebServiceName;
    private Map<String,String> adMap;

    /**
     * Stays null until the first page has been parsed. onCreateView and parseDeals treat null as
     * nothing shown yet. Once set, the list outlives a rebuilt view, so the deals are not fetched
     * again.
     */
    private ArrayList<DealSummary> dealSummaries;
    /**
     * Replaced, not cleared, in parseAds; the pager adapter built there keeps the list that was
     * current at that moment.
     */
    private ArrayList<Advertisment> advertisments = new ArrayList<>();
    private DealsAdapter dealsAdapter;
    private ListView listView;
    private MenuItem filterMenu;
    private TextView emptyTextView;
    private LinearLayout showMoreLinearLayout;
    private OnFragmentInteractionListener mListener;
    private MenuItem[] menuItems = new MenuItem[4];
    private MenuItem searchItem;
    private ImageView facebookLoginButton;
    /**
     * Offset of the next page to request. It grows by LIMIT when each request is sent, not when it
     * answers: the first request uses start 0 and leaves start at 9, and the next sends 9.
     */
    private int start = 0;
    /**
     * Page size. A page with fewer entries is taken as the last one and removes the Show More
     * footer.
     */
    private final int LIMIT = 9;
    private View loadingLayout;
    /**
     * Holds the prefetched page that Show More will append; cleared each time its entries move
     * into dealSummaries.
     */
    private ArrayList<DealSummary> bufferDealSummaries = new ArrayList<>();
    /**
     * Inside the Show More click handler, this refers to the listener, so the handler uses this
     * field to pass the fragment as the connectivity callback.
     */
    private NearByDealsFragment instance;

    /**
     * Both maps go in with putSerializable, so at runtime they must be Serializable or the cast
     * throws ClassCastException.
     */
    public static NearByDealsFragment newInstance(String urlWebServiceName, Map<String, String> urlMap,String adWebServiceName , Map<String,String> adMap) {
        NearByDealsFragment fragment = new NearByDealsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, urlWebServiceName);
        args.putSerializable(ARG_PARAM2, (Serializable) urlMap);

        args.putString(ARG_PARAM3, adWebServiceName);
        args.putSerializable(ARG_PARAM4, (Serializable) adMap);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup data
     * must travel in the Bundle built by newInstance.
     */
    public NearByDealsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the sort and search items appear.
        setHasOptionsMenu(true);
        // The fragment must be created through newInstance, because networkCallBack writes into
        // urlMap, which stays null without arguments.
        if (getArguments() != null) {
            urlWebServiceName = getArguments().getString(ARG_PARAM1);
            urlMap = (Map<String,String>) getArguments().getSerializable(ARG_PARAM2);

            adWebServiceName = getArguments().getString(ARG_PARAM3);
            adMap = (Map<String,String>) getArguments().getSerializable(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_near_by_deals, container, false);
        instance = this;
        listView = (ListView) view.findViewById(R.id.nearbyDealsList);
        // android.R.id.empty receives the status and error texts set by networkCallBack and
        // parseDeals.
        emptyTextView = (TextView) view.findViewById(android.R.id.empty);

        // The animated loading view stays visible until a non-empty page is shown in the list.
        loadingLayout = view.findViewById(R.id.loading);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.animation_Image);
        loadingImage.setImageResource(R.drawable.loading_animation);
        AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
        animation.start();

        // The footer holds Show More above the login image. It is removed once a short page shows
        // there are no more deals.
        showMoreLinearLayout = new LinearLayout(getActivity());
        showMoreLinearLayout.setGravity(Gravity.CENTER);
        showMoreLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0, Utility.getInstance().getpx(15,getActivity()));

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-Regular.ttf");
        Button showMoreButton = new Button(getActivity());
        showMoreButton.setText("Show More");
        showMoreButton.setTypeface(font);
        showMoreButton.setBackground(getActivity().getResources().getDrawable(R.drawable.button_border));
        showMoreButton.setPadding(Utility.getInstance().getpx(55, getActivity()), Utility.getInstance().getpx(1, getActivity()), Utility.getInstance().getpx(55, getActivity()), Utility.getInstance().getpx(1, getActivity()));
        showMoreButton.setLayoutParams(lp);

        Utility.log("fragment","onCreate");

        // Opens FacebookLogin when tapped; onResume decides on every resume whether the image is
        // visible.
        facebookLoginButton = new ImageView(getActivity());
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0, Utility.getInstance().getpx(15,getActivity()));
        facebookLoginButton.setLayoutParams(lp);
        facebookLoginButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        facebookLoginButton.setImageResource(R.drawable.log_in_facebook);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FacebookLogin.class);
                startActivity(intent);
            }
        });

        showMoreLinearLayout.addView(showMoreButton);
        showMoreLinearLayout.addView(facebookLoginButton);
        listView.addFooterView(showMoreLinearLayout);


        // A null list means no first page has been shown yet, so paging restarts at 0 and both the
        // deals and ads flows begin. Otherwise the fragment already holds deals from an earlier
        // view, and they are reattached without any new request.
        if (dealSummaries == null) {
            start = 0;
            new InternetConnectivity(this, 2456).execute();
            new InternetConnectivity(this, 2457).execute();
        } else {
            dealsAdapter = new DealsAdapter(getActivity(), dealSummaries);
            listView.setAdapter(dealsAdapter);
            if (dealSummaries != null && dealSummaries.size() > 0) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        // Shows the prefetched page and starts fetching the next one
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty buffer means the prefetch has not answered yet or brought no deals, and
                // then the click does nothing.
                if(bufferDealSummaries.size()>0) {
                    // Fewer than LIMIT buffered entries marks the last page, so the footer goes.
                    // For example, a 4-entry page is appended and Show More disappears.
                    if(bufferDealSummaries.size()<LIMIT){
                        listView.removeFooterView(showMoreLinearLayout);
                    }
                    dealSummaries.addAll(bufferDealSummaries);
                    dealsAdapter.notifyDataSetChanged();
                    bufferDealSummaries.clear();
                    if (dealSummaries != null && dealSummaries.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    // Prefetches the following page into the now-empty buffer, using the start
                    // already advanced by the previous request.
                    new InternetConnectivity(instance, 2456).execute();
                }
            }
        });

        // A native ad sized to the screen width and 100 high, added as a header here. parseAds
        // adds the ad pager as a further header when its answer arrives.
        NativeExpressAdView mAdView = new NativeExpressAdView(getActivity());
        mAdView.setAdSize(new AdSize(Utility.getInstance().getScreenWidth(getActivity()), 100));
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        listView.addHeaderView(mAdView);

        return view;
    }

    /**
     * Checked on each resume, so coming back from FacebookLogin hides the image once
     * User.getUser() returns a user.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utility.log("fragment","onResume");
        User user = User.getUser();
        if(user==null){
            facebookLoginButton.setVisibility(View.VISIBLE);
        }else{
            facebookLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the URI only when the host implements OnFragmentInteractionListener; otherwise
     * mListener is null and the call is dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment holds no reference to its activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 76 and 77 play no part in matching; onOptionsItemSelected compares the stored
        // MenuItem references. The search item has no show-as-action flag, so it stays out of the
        // action bar.
        filterMenu = menu.add(0, 76, 0, "sort");
        filterMenu.setIcon(R.drawable.ic_sort);
        filterMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem = menu.add(0, 77, 0, "search");

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true only while attached; a detached fragment lets the item fall through to
        // super.
        if (item == filterMenu) {

            if(isAdded()){

                View popUpView = getActivity().getLayoutInflater().inflate(R.layout.filter_layout, null); // inflating popup layout

                final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // A PopupWindow needs a background for outside touches to dismiss it. An empty
                // BitmapDrawable supplies one without drawing anything.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);

                popUpView.findViewById(R.id.distance_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each sort choice is skipped before the first page has created
                        // dealSummaries, and every choice dismisses the popup.
                        if(dealSummaries!=null){
                            sortByDistance();
                        }

                        popupWindow.dismiss();
                    }
                });

                popUpView.findViewById(R.id.discount_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dealSummaries!=null){
                            sortByDiscount();
                        }
                        popupWindow.dismiss();
                    }
                });

                popUpView.findViewById(R.id.price_asc_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dealSummaries!=null){
                            sortByPriceAsc();
                        }

                        popupWindow.dismiss();
                    }
                });

                popUpView.findViewById(R.id.price_desc_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dealSummaries!=null){
                            sortByPriceDesc();
                        }

                        popupWindow.dismiss();
                    }
                });

                // The popup drops down under the activity's action_share view.
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.action_share));

                return true;
            }

        }else if(item ==searchItem){
            if(isAdded()) {
                // Search opens as a separate activity; the list here is left unchanged.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An absent kg_price arrives as "" and counts as 0, as DealDetailActivity reads it; any other
     * kgPrice must be an integer string, or parseInt throws NumberFormatException.
     */
    private static int kgPrice(DealSummary dealSummary){
        return dealSummary.getKgPrice().isEmpty()?0:Integer.parseInt(dealSummary.getKgPrice());
    }

    /**
     * Sorts only the pages already shown; buffered and later pages are appended unsorted at the
     * end. Highest kgPrice comes first. Collections.sort is stable, so ties keep their current
     * order.
     */
    private void sortByPriceDesc(){
        Collections.sort(dealSummaries, new Comparator<DealSummary>() {
            @Override
            public int compare(DealSummary lhs, DealSummary rhs) {
                return (kgPrice(lhs)>kgPrice(rhs))?-1:(kgPrice(lhs)<kgPrice(rhs))?1:0;
            }
        });
        // notifyDataSetChanged redraws the rows in their new order, and scrolling to 0 brings the
        // new first entry into view.
        dealsAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }
    /**
     * Covers the same scope as sortByPriceDesc, with the comparison reversed so that a lower
     * kgPrice sorts first. For example, prices 300, "" and 150 become "" (read as 0), 150, 300.
     */
    private void sortByPriceAsc(){
        Collections.sort(dealSummaries, new Comparator<DealSummary>() {
            @Override
            public int compare(DealSummary lhs, DealSummary rhs) {
                return (kgPrice(rhs)>kgPrice(lhs))?-1:(kgPrice(rhs)<kgPrice(lhs))?1:0;
            }
        });
        dealsAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }
    /**
     * Nearest first. Distances are parsed with Float.parseFloat on every comparison, so a missing
     * distance, which optString returns as an empty string, throws NumberFormatException.
     */
    private void sortByDistance(){
        Collections.sort(dealSummaries, new Comparator<DealSummary>() {
            @Override
            public int compare(DealSummary lhs, DealSummary rhs) {
                return (Float.parseFloat(rhs.getDistance())>Float.parseFloat(lhs.getDistance()))?-1:(Float.parseFloat(rhs.getDistance())<Float.parseFloat(lhs.getDistance()))?1:0;
            }
        });
        dealsAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }
    /**
     * Highest discount first. Each discount must be an integer string such as "40", because
     * parseInt rejects an empty string with NumberFormatException.
     */
    private void sortByDiscount(){
        Collections.sort(dealSummaries, new Comparator<DealSummary>() {
            @Override
            public int compare(DealSummary lhs, DealSummary rhs) {
                return (Integer.parseInt(lhs.getDiscount())>Integer.parseInt(rhs.getDiscount()))?-1:(Integer.parseInt(lhs.getDiscount())<Integer.parseInt(rhs.getDiscount()))?1:0;
            }
        });
        dealsAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void networkCallBack(boolean connectivityStatus, int callBackRequestCode) {
        // Codes 2456 and 2457 come from the InternetConnectivity calls in onCreateView, the Show
        // More handler and parseDeals.
        switch(callBackRequestCode){
            case 2456:
                if(connectivityStatus){
                    // limit is sent as the end offset start+LIMIT, not as a count. Page two sends
                    // start 9 and limit 18.
                    urlMap.put("start",""+start);
                    urlMap.put("limit",""+(start+LIMIT));
                    String completeURLWebservice = "https://deals.example/kgdapp/"+urlWebServiceName;
                    new DownloadWebUrlText(completeURLWebservice, urlMap,this, 2435).execute();
                    // Advanced as soon as the request starts, so the next request asks for the
                    // following page even before this one answers.
                    start+=LIMIT;
                }else{
                    // isAdded guards getActivity and the views, which must not be used once the
                    // fragment is detached.
                    if(isAdded()){
                        String message ="Connectivity Problem. Check your internet settings.";
                        emptyTextView.setText(message);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2457:
                // When offline, the ads flow ends silently and the list simply gets no ad pager.
                if(connectivityStatus){
                    String completeURLWebservice = "https://deals.example/kgdapp/"+adWebServiceName;
                    new DownloadWebUrlText(completeURLWebservice, adMap,this, 2436).execute();
                }
                break;
        }
    }

    @Override
    public void processString(@Nullable String result, int callBackRequestCode, int responseCode, String responseMessage) {
        // Routes by the code given to DownloadWebUrlText in networkCallBack; any other code is
        // ignored.
        switch(callBackRequestCode){
            case 2435:
                parseDeals(result,responseCode,responseMessage);
                break;
            case 2436:
                parseAds(result,responseCode,responseMessage);
                break;
        }
    }

    /**
     * Deals are added only for an HTTP 200 with a non-empty body whose message equals "success" in
     * any letter case. Every other outcome writes a status into the empty view. Parsed entries
     * always go to the buffer first.
     */
    private void parseDeals(String result, int responseCode, String responseMessage){
        if(responseCode == HttpURLConnection.HTTP_OK){
            if(result!=null&&result.length()>0){
                try{
                    JSONObject rootObj = new JSONObject(result);
                    String message = rootObj.optString("message");
                    if(message.equalsIgnoreCase("success")){
                        JSONArray dealsArrayJSON = rootObj.optJSONArray("data");
                        // An empty or absent data array adds nothing and leaves the loading view
                        // up.
                        if(dealsArrayJSON!=null&&dealsArrayJSON.length()>0){
                            for(int i=0;i<dealsArrayJSON.length();i++){
                                JSONObject dealSummaryJSON = dealsArrayJSON.optJSONObject(i);
                                if(dealSummaryJSON!=null){
                                    // optString gives "" for a missing field (kgPrice later reads
                                    // an empty kg_price as 0), and optInt gives 0 for a missing
                                    // cnt_id.
                                    DealSummary dealSummary = new DealSummary(dealSummaryJSON.optInt("cnt_id"),dealSummaryJSON.optString("deals_name"),dealSummaryJSON.optString("location"),dealSummaryJSON.optString("discount"),dealSummaryJSON.optString("deals_image"),dealSummaryJSON.optString("short_desc"),dealSummaryJSON.optString("kg_price"),dealSummaryJSON.optString("distance"));
                                    bufferDealSummaries.add(dealSummary);
                                }else{
                                    // A non-object entry is skipped with a toast, and the rest of
                                    // the array is still read.
                                    if(isAdded())
                                        Toast.makeText(getActivity(), "Error Code:9803\nInvalid Response From Server.", Toast.LENGTH_LONG).show();
                                }
                            }

                            // First page: show it right away and prefetch the next one
                            if(dealSummaries==null&&isAdded()){
                                dealSummaries = new ArrayList<>();
                                dealsAdapter = new DealsAdapter(getActivity(), dealSummaries);
                                dealSummaries.addAll(bufferDealSummaries);
                                listView.setAdapter(dealsAdapter);
                                // A first page shorter than LIMIT means every deal fitted, so Show
                                // More goes at once. Anything the prefetch brings back then stays
                                // in the buffer unseen.
                                if(bufferDealSummaries.size()<LIMIT){
                                    listView.removeFooterView(showMoreLinearLayout);
                                }
                                bufferDealSummaries.clear();
                                if (dealSummaries != null && dealSummaries.size() > 0) {
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                // Later pages find dealSummaries non-null and skip this block, so
                                // they stay in the buffer until Show More.
                                new InternetConnectivity(this, 2456).execute();


                            }
                        }
                    }else{
                        // Reached when the message is anything but "success", including absent,
                        // which optString gives as "".
                        if(isAdded()){
                            String error = "Error Code:9802\nInvalid Response From Server.";
                            emptyTextView.setText(error);
                        }
                    }
                }catch(JSONException e){
                    // Reached when the body is not a JSON object.
                    if(isAdded()){
                        String error = "Error Code:9801\nInvalid Response From Server.";
                        emptyTextView.setText(error);
                    }
                }
            }else{
                if(isAdded()){
                    String error = "OOPS: No Response From Server.\n"+responseCode+": "+responseMessage;
                    emptyTextView.setText(error);
                }
            }
        }else{
            if(isAdded()){
                // A null responseMessage is left out, so only the code is shown.
                String error = "Server Error: "+responseCode+(responseMessage==null?"":responseMessage);
                emptyTextView.setText(error);
            }
        }
    }
    /**
     * Builds another list header: a ViewPager of ad images with one indicator dot per ad. It runs
     * only while attached and after HTTP 200. A JSON error is only printed, and then no pager is
     * added.
     */
    private void parseAds(String result, int responseCode, String responseMessage){
                if(responseCode == HttpURLConnection.HTTP_OK&&isAdded()){
                    if(result!=null&&result.length()>0){
                        try{
                            JSONObject rootObj = new JSONObject(result);
                            String message = rootObj.optString("message");
                            if(message.equalsIgnoreCase("success")){
                                // The image base is the server root plus image_path plus the
                                // density from Utility, ending in a slash; each ad's image_name is
                                // appended to it.
                                String imagePath = "https://deals.example/"+rootObj.optString("image_path")+Utility.getInstance().getDensity(getActivity())+"/";
                                JSONArray dealAdArrayJSON = rootObj.optJSONArray("deal_ad");
                                JSONArray urlAdArrayJSON = rootObj.optJSONArray("url_ad");

                                // advertisments is rebuilt when deal_ad or url_ad is present; an
                                // answer with neither leaves the list as it was.
                                if(dealAdArrayJSON!=null||urlAdArrayJSON!=null){
                                    advertisments = new ArrayList<>();
                                }


                                // Deal ads are added before URL ads, which fixes their order in
                                // the pager.
                                if(dealAdArrayJSON!=null&&dealAdArrayJSON.length()>0){
                                    for(int i=0;i<dealAdArrayJSON.length();i++){
                                        JSONObject dealAdJSON = dealAdArrayJSON.optJSONObject(i);
                                        if(dealAdJSON!=null){
                                            Advertisment advertismentDeal = new AdvertismentDeal(dealAdJSON.optInt("id"),imagePath+dealAdJSON.optString("image_name"),dealAdJSON.optInt("deal_id"));
                                            advertisments.add(advertismentDeal);
                                        }
                                    }
                                }


                                if(urlAdArrayJSON!=null&&urlAdArrayJSON.length()>0){
                                    for(int i=0;i<urlAdArrayJSON.length();i++){
                                        JSONObject urlAdJSON = urlAdArrayJSON.optJSONObject(i);
                                        if(urlAdJSON!=null){
                                            Advertisment advertismentUrl = new AdvertismentUrl(urlAdJSON.optInt("id"),imagePath+urlAdJSON.optString("image_name"),urlAdJSON.optString("ad_url"));
                                            advertisments.add(advertismentUrl);
                                        }
                                    }
                                }

                                View headerView = getActivity().getLayoutInflater().inflate(R.layout.ad_banner_layout, null);
                                ViewPager viewPagerAdvertisment = (ViewPager) headerView.findViewById(R.id.advertisementViewPager);
                                viewPagerAdvertisment.setAdapter(new AdvertismentAdapter(getActivity(), advertisments));
                                final LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.pager_indicator);
                                final ArrayList<View> dots = new ArrayList<>();
                                // The first dot starts highlighted with pager_dot to match page 0;
                                // the rest start plain white.
                                for(int i=0;i<advertisments.size();i++){
                                    final View pagerDot = new View(getActivity());
                                    LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(Utility.getInstance().getpx(8,getActivity()),Utility.getInstance().getpx(8,getActivity()));
                                    dotLayoutParams.setMargins(0,0,Utility.getInstance().getpx(6,getActivity()),0);
                                    pagerDot.setLayoutParams(dotLayoutParams);
                                    if(i==0){
                                        pagerDot.setBackgroundResource(R.drawable.pager_dot);
                                    }else{
                                        pagerDot.setBackgroundColor(Color.WHITE);
                                    }

                                    dots.add(pagerDot);
                                    linearLayout.addView(pagerDot);
                                }

                                viewPagerAdvertisment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // Repaints every dot, so the selected one uses pager_dot
                                        // and all others turn white.
                                        for(int i=0;i<advertisments.size();i++){
                                            if(position==i){
                                                dots.get(i).setBackgroundResource(R.drawable.pager_dot);
                                            }else{
                                                dots.get(i).setBackgroundColor(Color.WHITE);
                                            }
                                        }
                                        Utility.log("selected",""+position);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });

                                // Added after the native ad header from onCreateView, so the pager
                                // sits below it.
                                listView.addHeaderView(headerView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
    }

    /**
     * No image request in the fragment names the fragment as its callback; the pager adapter
     * handles its own images.
     */
    @Override
    public void processBitmap(@Nullable Bitmap result, int callBackRequestCode, int responseCode, String responseMessage, ImageView imageView) {

    }

    /**
     * An inner class, so its click handlers can use the activity passed in. Each page is an
     * ImageView that loads its picture asynchronously and, when tapped, opens a deal or a web
     * page.
     */
    class AdvertismentAdapter extends PagerAdapter implements WebCallBackImage {

        ArrayList<Advertisment> advertisments;
        LayoutInflater layoutInflater;
        Activity activity;
        public AdvertismentAdapter(Activity mActivity, ArrayList<Advertisment> mAdvertisments){
            activity = mActivity;
            layoutInflater = mActivity.getLayoutInflater();
            advertisments  = mAdvertisments;
        }

        @Override
        public int getCount() {
            return advertisments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view matches its own
            // key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Advertisment advertisment = advertisments.get(position);
            final ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.ad_banner_item, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The adapter acts as the image callback. Code 4555 lets processBitmap set the bitmap
            // on the ImageView passed back with it.
            new DownloadWebUrlImage(advertisment.getImagePath(), this, imageView, 4555).execute();

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deal ads open DealDetailActivity with the deal id as "id"; URL ads open
                    // WebViewActivity with the address as "url". Any other Advertisment does
                    // nothing.
                    if(advertisment instanceof AdvertismentDeal){
                        Intent intent = new Intent(activity, DealDetailActivity.class);
                        intent.putExtra("id",((AdvertismentDeal)advertisment).getDealId());
                        activity.startActivity(intent);
                    }else if(advertisment instanceof AdvertismentUrl){
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url",((AdvertismentUrl)advertisment).getUrl());
                        activity.startActivity(intent);
                    }
                }
            });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view made in instantiateItem, which is also its key object.
            container.removeView((ImageView) object);
        }

        @Override
        public void processBitmap(@Nullable Bitmap result, int callBackRequestCode, int responseCode, String responseMessage, ImageView imageView) {
            // Only code 4555 is handled, which is the code every instantiateItem request uses.
            switch(callBackRequestCode){
                case 4555:
                    imageView.setImageBitmap(result);
                    break;
            }
        }
    }

    /**
     * Implemented by the host activity to receive URIs from onButtonPressed. onAttach picks it up
     * only when the context implements it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
