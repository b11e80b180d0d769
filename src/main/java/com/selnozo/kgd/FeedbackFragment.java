/*
 * Collects a name, feedback text, email and mobile number, validates them when submit is tapped,
 * and posts them as a form to the enquiry endpoint. The tap handler checks the fields and, only if
 * all pass, starts an InternetConnectivity check with request code 4556. Its result comes back
 * through networkCallBack, which reads the fields again from the shared view and starts the POST
 * with code 5667. The host activity must implement the nested listener interface, which onAttach
 * enforces.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackFragment extends Fragment implements NetworkCallBack, WebCallBackString{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Root view inflated in onCreateView. networkCallBack reads the form fields through it after
     * the asynchronous check returns, so it must be set before any submit can fire.
     */
    private View view;

    private OnFeedbackFragmentInteractionListener mListener;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeedbackFragment.
     */
    public static FeedbackFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than constructor fields so the system can rebuild the
        // fragment with them after recreation; onCreate reads them back.
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_feedbak, container, false);
        // Reports a screen view named Feedback each time the view is created.
        Utility.getInstance().sendTracker("Feedback", getActivity());

        Button enquiryButton = (Button)view.findViewById(R.id.submitEnquiry);
        enquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: name, then feedback, then email and mobile. Only
                // the first failing check shows a message.
                String name=((TextView)view.findViewById(R.id.nameEnquiry)).getText().toString().trim();

                if(!name.isEmpty()){

                    String feedback=((TextView)view.findViewById(R.id.feedbackEnquiry)).getText().toString().trim();
                    if(!feedback.isEmpty()){

                        // Ten digits, the first being 7, 8 or 9. For example 9876543210 matches,
                        // while 6123456789 and 987654321 do not. This text is not trimmed, so
                        // surrounding spaces make it fail.
                        String mobileRegExpr="^[7-9][0-9]{9}$";
                        Pattern pattern = Pattern.compile(mobileRegExpr);
                        String mobileNumber = ((TextView) view.findViewById(R.id.mobileNoEnquiry)).getText().toString();
                        Matcher matcher = pattern.matcher(mobileNumber);
                        boolean validNumber=matcher.matches();

                        String email=((TextView)view.findViewById(R.id.emailEnquiry)).getText().toString();
                        // Passes when '@' and '.' both appear anywhere, in any order, so a.b@c is
                        // accepted. The single & evaluates both calls, which changes nothing here.
                        boolean validEmail=email.contains("@") & email.contains(".");

                        if(validEmail&&validNumber) {
                            // The network check answers on networkCallBack with this code, and the
                            // form is not sent until then.
                            new InternetConnectivity(FeedbackFragment.this, 4556).execute();
                        }else{
                            // Email is tested first, so when both email and mobile are invalid
                            // only the email message shows.
                            if(!validEmail){
                                Toast.makeText(getActivity(), "Please Enter A Valid Email Address.", Toast.LENGTH_SHORT).show();
                            }else if(!validNumber){
                                Toast.makeText(getActivity(), "Please Enter A Valid 10 digit Mobile Number.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        Toast.makeText(getActivity(), "Please Give Your Feedback.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Please Give Your Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFeedbackFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other activity makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFeedbackFragmentInteractionListener) {
            mListener = (OnFeedbackFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    @Override
    public void networkCallBack(boolean result, int requestCode) {
        // The check finishes asynchronously. If the fragment was detached meanwhile there is no
        // activity for toasts, and the result is ignored.
        if(isAdded()){
            // A failed check and any other request code both fall through to the connectivity
            // message.
            if(result && requestCode==4556){

                Map<String,String> bodyMap=new HashMap<>();
                // Fields are read untrimmed here, so leading or trailing spaces that passed
                // validation are sent as typed.
                bodyMap.put("name",((TextView)view.findViewById(R.id.nameEnquiry)).getText().toString());
                bodyMap.put("email_id",((TextView)view.findViewById(R.id.emailEnquiry)).getText().toString());
                bodyMap.put("mobile_no",((TextView)view.findViewById(R.id.mobileNoEnquiry)).getText().toString());
                bodyMap.put("feedback",((TextView)view.findViewById(R.id.feedbackEnquiry)).getText().toString());
                new DownloadWebUrlText("https://foodoffers.example/" + "app/" + "enquiry.php", bodyMap, DownloadWebUrl.METHOD.POST,
                        this, 5667).execute();

// Shown as soon as the POST starts, not when the server replies. The reply goes to processString
// with code 5667.
Toast.makeText(getActivity(), "Thanks for your feedback.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "Connectivity Problem. Check your internet settings.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void processString(@Nullable String enquiryResult, int requestCode, int responseCode, String responseMessage) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFeedbackFragmentInteractionListener {
        void onFeedbackFragmentInteraction(Uri uri);
    }
}
