package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.garteren.RiosSiteClient;
import app.log.AppLog;

import com.cyrevia.rioslite.SiteListCallback;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;

/**
 * 
 * Base class for application fragments which handle Site entities.
 * Includes common methods and protected instance variables
 *
 */
public abstract class BaseFragment extends androidx.fragment.app.Fragment {
	
	protected SiteViewBaseActivity siteActivity;
	protected SiteListCallback siteHost;    // set in onAttach()
	/**
	 * The site that outgoing messages go to. It is set in the constructor and can be replaced
	 * through setLogonSite.
	 */
	private RiosSiteClient logonSite;
	
	private Toast statusToast;

	protected String getFragmentTag() {
		return this.getClass().getCanonicalName() ;
	}
    
	/**
	 * Returns the site referenced by this fragment.
	 */
	protected RiosSiteClient currentSite() {
		return getLogonSite();
	}

	/**
	 * Reference to the site used by this fragment
	 */
	public RiosSiteClient getLogonSite() {
		return logonSite;
	}

	/**
	 * Attach a specific server site to this fragment which may be used to send messages
	 * to that site.
	 */
	public void setLogonSite(RiosSiteClient logonSite) {

		// A null site is logged but still stored, so getLogonSite() can return null and callers
		// check for it.
		if (logonSite == null)
			AppLog.error("FRAGS", "Site Fragment " + getFragmentTag() + " Attempting to setLogonSite NULL ");

		this.logonSite = logonSite;

	}

	public void showToast(String msg) {

		// The previous toast is cancelled so that a new message replaces it instead of queueing
		// behind it.
		if (statusToast != null) {
			statusToast.cancel();
		}

		statusToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
		statusToast.show();

	}

	/**
	 * Runs at construction, before attach, so subclasses already have a site in onAttach.
	 */
	public BaseFragment() {

		// Any fragment which extends this wants to get at the site
		setLogonSite(RiosSiteClient.getLogonSite());

	}
	
	/**
	 * Default is a no-op; subclasses override it to react to the message codes they care about.
	 */
	public void handleMessage(Message msg) {
		
		// Do nothing. For subclasses to implement (if it makes sense)
		
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		AppLog.info("FRAG", String.format("onAttach - %s ", getFragmentTag()));
		
		// Reference to callback (Activity we are a part of)
		siteActivity = (SiteViewBaseActivity) activity;
		// The host must be a SiteViewBaseActivity; attaching to any other activity throws
		// ClassCastException here.
		siteHost = (SiteViewBaseActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppLog.info("FRAG", String.format("onCreate - %s ", getFragmentTag()));
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppLog.info("FRAG", String.format("onCreateView - %s ", getFragmentTag()));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		AppLog.info("FRAG", String.format("onDestroy - %s ", getFragmentTag()));
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		AppLog.info("FRAG", String.format("onDestroyView - %s ", getFragmentTag()));
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		AppLog.info("FRAG", String.format("onDetach - %s ", getFragmentTag()));
		super.onDetach();
	}

	@Override
	public void onPause() {
		AppLog.info("FRAG", String.format("onPause - %s ", getFragmentTag()));
		super.onPause();
	}

	@Override
	public void onResume() {
		AppLog.info("FRAG", String.format("onResume - %s ", getFragmentTag()));
		super.onResume();
	}

	/**
	 * Redraws the fragment's contents from current data.
	 */
	public abstract void refresh();

}
