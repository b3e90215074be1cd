/*
 * Hosts the main screen inside a DrawerLayout and lets the action bar's home button open or close
 * the drawer on the start side. onCreate must set the layout before it looks up the drawer,
 * because the other methods use the drawerLayout field without checking it. hideLeftMenu is
 * public, so code that holds this activity can close the drawer.
 */
package com.h2.android.activities;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.h2.android.fragments.LeftMenuFragment;

/**
 * @description Main screen: LeftMenuFragment in a drawer fills content_frame with the section it
 *              picks. The action bar's home button opens and closes the drawer.
 */
public class BaseNavigationActivity extends SherlockFragmentActivity implements LeftMenuFragment.OnLeftMenuInteractionListener {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_base_navigation);
	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	// Shows the home affordance. Its clicks arrive in onOptionsItemSelected as android.R.id.home.
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideLeftMenu() {
	drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == android.R.id.home) {
	    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
		hideLeftMenu();
	    } else {
		drawerLayout.openDrawer(GravityCompat.START);
	    }
	    // Returning true marks the home click as handled, so the superclass does not act on it.
	    return true;
	}
	return super.onOptionsItemSelected(item);
    }
}
