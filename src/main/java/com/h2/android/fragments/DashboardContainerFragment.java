/*
 * Shows a member's dashboard as tabs placed inside this fragment's own layout. onCreateView
 * inflates the layout and keeps its LinearLayout. onActivityCreated, which Android runs
 * afterwards, then builds a FragmentTabHost, adds two or three tabs and inserts the host into that
 * LinearLayout. The tab host creates its list fragments itself from a class and arguments. The
 * held dashboardListFragment is a separate instance that only supplies that class and is told the
 * current state by onTabChanged.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.h2.android.util.Constants;

/**
 * Every tab is registered with the same list fragment class, each with the arguments of its own
 * dashboard state.
 */
public class DashboardContainerFragment extends SherlockFragment implements TabHost.OnTabChangeListener {

    private FragmentTabHost mTabHost;
    ProgramDirectoryDashboardListFragment dashboardListFragment;
    LinearLayout insgLinLay;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        // The host is built in code rather than found in the layout. setup must run before any
        // addTab call, because it hands over the child fragment manager that will own each tab's
        // fragment.
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_dashboard_container);
        
        SharedPreferences settings = this.getActivity().getSharedPreferences("linkedinPubUrlLogged", Context.MODE_PRIVATE);
        // A stored type that matches neither constant adds no first tab, which leaves only the
        // in-process and active tabs.
        int intMemberType = settings.getInt("major_h2_MemberType", 0);
        
        // Created here without a state; the branch below sets the state that matches the first
        // tab.
        dashboardListFragment = (ProgramDirectoryDashboardListFragment) ProgramDirectoryDashboardListFragment.create(false);
		
        // The first tab depends on the member type
        if(intMemberType == Constants.ADVISOR_TYPE){//Startups
        	dashboardListFragment.setDashboardState("Startups");
        	mTabHost.addTab(mTabHost.newTabSpec("startups").setIndicator("Startups"),
					dashboardListFragment.getClass(), ProgramDirectoryDashboardListFragment.create(false, "Startups").getArguments());
    	} else  if(intMemberType == Constants.STARTUP_TYPE){
    	    dashboardListFragment.setDashboardState(getString(R.string.suggested_matches));
    		mTabHost.addTab(mTabHost.newTabSpec("suggested_matches")
					.setIndicator(getString(R.string.suggested_matches)),
					dashboardListFragment.getClass(), ProgramDirectoryDashboardListFragment.create(false, getString(R.string.suggested_matches)).getArguments());
    	} 
        // These two tabs are added for every member type, after the optional first tab. The order
        // is therefore first tab, in process, active.
        mTabHost.addTab(mTabHost.newTabSpec("in_process").setIndicator(getString(R.string.in_process)),
				dashboardListFragment.getClass(), ProgramDirectoryDashboardListFragment.create(false, getString(R.string.in_process)).getArguments());
        mTabHost.addTab(mTabHost.newTabSpec("active").setIndicator(getString(R.string.active)),
				dashboardListFragment.getClass(), ProgramDirectoryDashboardListFragment.create(false, getString(R.string.active)).getArguments());
        // Registered only after all tabs exist, so adding the first tab, which selects it, does
        // not reach onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        
        
        // insgLinLay was assigned in onCreateView, which runs before this method.
        insgLinLay.addView(mTabHost);
    }

    @Override
	public void onTabChanged(String tabId) {
		// The ids match the tags given to newTabSpec, and the state strings match the ones each
		// tab was created with. An id outside these four leaves the state unchanged.
		if(tabId.equals("startups")){
			dashboardListFragment.setDashboardState("Startups");
		}
		
		if(tabId.equals("suggested_matches")){
			dashboardListFragment.setDashboardState(getString(R.string.suggested_matches));
		}
		
		if(tabId.equals("in_process")){
			dashboardListFragment.setDashboardState(getString(R.string.in_process));
		}
		
		if(tabId.equals("active")){
			dashboardListFragment.setDashboardState(getString(R.string.active));
		}
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_dashboard_container, container, false);
		insgLinLay = (LinearLayout)view.findViewById(R.id.layoutInsight);
		return view;
	}

}
