/*
 * Builds the cancellation policy screen by recording the screen view and handing the page name to
 * the loader that the terms screen shares.
 */
package com.selnozo.kgd;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the cancellation policy page from the server.
 */
public class CancallationPolicyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utility.getInstance().sendTracker("Cancellation Policy", getActivity());
		// loadPage inflates the whole view itself, so only the page file name differs from the
		// privacy policy screen.
		return TermsNConditionsFragment.loadPage(inflater, container, "cancellation_policy.html");
	}

	public interface OnFragmentInteractionListener {
		void onCancallationPolicyFragmentInteraction(Uri uri);
	}
}
