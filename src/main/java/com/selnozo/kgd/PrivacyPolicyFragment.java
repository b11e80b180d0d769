/*
 * Builds the privacy policy screen by recording the screen view and handing the page name to the
 * loader that the terms screen shares.
 */
package com.selnozo.kgd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the privacy policy page from the server.
 */
public class PrivacyPolicyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utility.getInstance().sendTracker("Privacy Policy", getActivity());
		// Only the page file name differs from the cancellation policy screen.
		return TermsNConditionsFragment.loadPage(inflater, container, "privacy_policy.html");
	}

	public interface OnFragmentInteractionListener {
		void onPrivacyPolicyFragmentInteraction(Uri uri);
	}
}
