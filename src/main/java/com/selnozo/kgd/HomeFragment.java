package com.selnozo.kgd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Home screen: the nearby deals of the current city.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Utility.getInstance().sendTracker("Home", getActivity());
        // DisplayActivity sends the user back to MainActivity when there is no city.
        if (Utility.getInstance().getCurrentCity() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.dealsFrame, dealsFragment("nearby_deals.php")).commit();
        }
        return view;
    }

    /**
     * The deals list of webServiceName for Utility's current city and user location, with the
     * extra parameters given as name, value pairs.
     */
    static NearByDealsFragment dealsFragment(String webServiceName, String... extraParameters) {
        HashMap<String, String> adMap = new HashMap<>();
        adMap.put("city_id", "" + Utility.getInstance().getCurrentCity().getId());
        HashMap<String, String> urlMap = new HashMap<>(adMap);
        urlMap.put("lattitude", "" + Utility.getInstance().getUserLocation().getLattitude());
        urlMap.put("longitude", "" + Utility.getInstance().getUserLocation().getLongitude());
        for (int i = 0; i < extraParameters.length; i += 2) {
            urlMap.put(extraParameters[i], extraParameters[i + 1]);
        }
        return NearByDealsFragment.newInstance(webServiceName, urlMap, "ads.php", adMap);
    }

    public interface OnFragmentInteractionListener {
        void onHomeFragmentInteraction(Uri uri);
    }
}
