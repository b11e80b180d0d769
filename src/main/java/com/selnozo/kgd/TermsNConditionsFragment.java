package com.selnozo.kgd;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TermsNConditionsFragment.OnTermsNConditionsFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TermsNConditionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TermsNConditionsFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnTermsNConditionsFragmentInteractionListener mListener;


	public TermsNConditionsFragment() {
		// Required empty public constructor
	}

	public static TermsNConditionsFragment newInstance(String param1, String param2) {
		TermsNConditionsFragment fragment = new TermsNConditionsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Utility.getInstance().sendTracker("Terms n Condition",getActivity());
		return loadPage(inflater, container, "terms.html");
	}

	/**
	 * Inflates the web page layout and loads the server's page into it, uncached; the privacy and
	 * cancellation policy screens show theirs this way too.
	 */
	static View loadPage(LayoutInflater inflater, ViewGroup container, String page) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_terms_nconditions, container, false);

		WebView browser = (WebView) view.findViewById(R.id.webView);
		browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		browser.getSettings().setAppCacheEnabled(false);
		browser.clearCache(true);
		browser.loadUrl("https://deals-server.example/" + "app/" + page);
		return view;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onTermsNConditionFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnTermsNConditionsFragmentInteractionListener) {
			mListener = (OnTermsNConditionsFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnTermsNConditionsFragmentInteractionListener {
		void onTermsNConditionFragmentInteraction(Uri uri);
	}
}
