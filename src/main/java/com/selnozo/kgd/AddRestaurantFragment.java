/*
 * A form screen for requesting that a restaurant be added: the submit button's click handler reads
 * five text fields, checks them in order (name, city, location, then email and phone) and shows a
 * toast for the first failure. When all checks pass, it starts an InternetConnectivity check with
 * request code 2387. That check reports back through networkCallBack, which sends the saved field
 * values as a POST through DownloadWebUrlText. The click handler and the callback share the name,
 * city, location, phone and email fields. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.selnozo.kgd;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link Fragment} subclass.
 * Use the {@link AddRestaurantFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddRestaurantFragment extends Fragment implements NetworkCallBack, WebCallBackString {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; both methods must use the same
     * keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * Set by the submit click handler and read later in networkCallBack, so they hold the values
     * from the most recent submit.
     */
    private String name, city, location, phone, email;
    public AddRestaurantFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the arguments through a Bundle rather than the constructor, so onCreate can read them
     * back from getArguments().
     */
    public static AddRestaurantFragment newInstance(String param1, String param2) {
        AddRestaurantFragment fragment = new AddRestaurantFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_restaurant, container, false);
        Utility.getInstance().sendTracker("Add Restaurant",getActivity());
        view.findViewById(R.id.submitRestaurant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each value is trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                name = ((TextView) (AddRestaurantFragment.this.view.findViewById(R.id.nameRestaurant))).getText().toString().trim();
                city = ((TextView) (AddRestaurantFragment.this.view.findViewById(R.id.cityRestaurant))).getText().toString().trim();
                location = ((TextView) (AddRestaurantFragment.this.view.findViewById(R.id.locationRestaurant))).getText().toString().trim();
                phone = ((TextView) (AddRestaurantFragment.this.view.findViewById(R.id.phoneRestaurant))).getText().toString().trim();
                email = ((TextView) (AddRestaurantFragment.this.view.findViewById(R.id.emailRestaurant))).getText().toString().trim();

                // Only the first missing field, in the order name, city, location, gets a toast.
                if(!name.isEmpty()){
                    if(!city.isEmpty()){
                        if(!location.isEmpty()){
                            // Exactly ten digits, the first being 7, 8 or 9: "9876543210" matches,
                            // while "6876543210" and "987654321" do not.
                            String mobileRegExpr = "^[7-9][0-9]{9}$";

                            Pattern pattern = Pattern.compile(mobileRegExpr);
                            Matcher matcher = pattern.matcher(phone);
                            boolean phoneValid = matcher.matches();
                            boolean emailValid;
                            // Only checks that an "@" and a "." appear somewhere, so "a@b." passes
                            // and "ab.c" fails.
                            emailValid = (email.contains("@") & email.contains("."));
                            // When both email and phone are invalid, only the email message is
                            // shown.
                            if (emailValid &  phoneValid)
                                new InternetConnectivity(AddRestaurantFragment.this, 2387).execute();
                            else if(!emailValid)
                                Toast.makeText(getActivity(), "Please Enter A Valid Email Address.", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getActivity(), "Please Enter A Valid 10 digit Mobile Number.", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), "Please Give Your Location.", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "Please Give Your City.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Please Give Your Name.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * Forwards the Uri to the host activity; does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onAddRestaurantFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes a host activity that lacks the listener fail at attach time rather than later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops onButtonPressed from calling an activity that is no longer
        // attached.
        mListener = null;
    }

    @Override
    public void networkCallBack(boolean isSuccess, int requestCode) {
        // The connectivity result may arrive after the fragment has left its activity, when
        // getActivity() could no longer back a Toast.
        if(this.isAdded()){
            switch (requestCode){
                // Matches the request code passed to InternetConnectivity in the submit handler.
                case 2387:
                    if (isSuccess) {
                        // These keys are the form field names sent in the POST body; the values
                        // are the trimmed texts saved at submit time.
                        Map<String, String> param = new HashMap<>();
                        param.put("rest_name",name);
                        param.put("email_id",email);
                        param.put("phone_no",phone);
                        param.put("city",city);
                        param.put("location",location);


                        String Url = "https://food-offers.example/" + "kgdapp/" + "restaurantaddrequest.php";
                        new DownloadWebUrlText(Url,param, DownloadWebUrl.METHOD.POST,this,6754).execute();
                        // Shown as soon as the request starts, not after the server replies.
                        Toast.makeText(getActivity(),"Thanks for your request. We will contact you shortly",Toast.LENGTH_LONG).show();
                    }else
                        Toast.makeText(getActivity(),"Connectivity Problem. Check your internet settings.",Toast.LENGTH_LONG).show();

                    break;

            }
        }
    }

    @Override
    public void processString(@Nullable String result, int requestCode, int responseCode, String errorMessage) {

    }

    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    public interface OnFragmentInteractionListener {
        void onAddRestaurantFragmentInteraction(Uri uri);
    }
}
