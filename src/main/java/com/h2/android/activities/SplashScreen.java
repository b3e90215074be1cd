/*
 * Shows a portrait, untitled splash layout, waits three seconds, then runs a background loader
 * that fetches a ForceUpdate record through the application object and chooses where to go next. A
 * Timer task moves to the main thread to start loader 0, and the loader callback passes its result
 * to processTaskResults. That method shows a blocking update dialog, an optional update dialog, or
 * calls nextScreen. nextScreen picks Login or BaseNavigationActivity by whether a saved preference
 * string is empty, then finishes this activity. The static app field is set in onCreate, before
 * the timer can start the loader that reads it.
 */
package com.h2.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import co.h2.R;

import com.h2.android.application.H2Application;
import com.h2.android.bean.ForceUpdate;
import com.h2.android.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description Class to display the splash screen.
 * 
 */
public class SplashScreen extends Activity {
    // Set the duration of the splash screen
    private static final long SPLASH_SCREEN_DELAY = 3000;
    /**
     * Holds the application rather than this activity because the static loader and getForceUpdate read it.
     * It is set in onCreate.
     */
    private static H2Application app;
    /**
     * Name of the SharedPreferences file that nextScreen reads; its "in_PubUrlLogged" key decides
     * which screen follows the splash.
     */
    private String PREFS_LOGGED_INURL = "linkedinPubUrlLogged";

    SharedPreferences settings;
    /**
     * Kept so onDestroy can cancel the scheduled task if the activity goes away before the
     * three-second delay ends.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	app = (H2Application) getApplication();
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_splash_screen);

	// Start the update check once the splash delay has passed, on the main thread, which the
	// loader manager needs.
	TimerTask task = new TimerTask() {

	    @Override
	    public void run() {
		runOnUiThread(new Runnable() {
		    public void run() {
			getLoaderManager().initLoader(0, null, loaderCallback);
		    }
		});
	    }
	};

	timer = new Timer();
	timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
	// Cancelling drops a task that has not yet run, so no loader is started for an activity that
	// is already destroyed.
	timer.cancel();
	super.onDestroy();
    }

    private LoaderManager.LoaderCallbacks<ForceUpdate> loaderCallback = new LoaderManager.LoaderCallbacks<ForceUpdate>() {

	@Override
	public void onLoaderReset(Loader<ForceUpdate> loader) {
	}

	@Override
	public Loader<ForceUpdate> onCreateLoader(int id, Bundle bundle) {
	    return new ForceUpdateLoader(app.getApplicationContext());
	}


	@Override
	public void onLoadFinished(Loader<ForceUpdate> loader, ForceUpdate data) {
	    processTaskResults(data);
	}

    };


    /**
     * Static, so it keeps no reference to the activity; it gets the application context and
     * reaches the network only through the static app field.
     */
    public static class ForceUpdateLoader extends AsyncTaskLoader<ForceUpdate> {
	public ForceUpdateLoader(Context context) {
	    super(context);
	}

	@Override
	public ForceUpdate loadInBackground() {
	    return getForceUpdate();
	}

	@Override
	protected void onStartLoading() {
	    super.onStartLoading();
	    // AsyncTaskLoader does not call loadInBackground by itself when started, so without
	    // forceLoad onLoadFinished would never fire and the splash would never move on.
	    forceLoad();
	}

    }


    /**
     * Returns null when the call throws, and processTaskResults treats null as "no update info"
     * and goes straight to the next screen.
     */
    private static ForceUpdate getForceUpdate() {
	ForceUpdate forceUpdate = null;
	try {
	    forceUpdate = app.getForceUpdate();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return forceUpdate;
    }


    /**
     * The constant 380 is compared with the record's bounds. With min 400, 380 < 400 gives the
     * forced dialog. With min 300 and max 400, the recommend dialog. With min 300 and max 380, 380
     * < 380 is false, so nextScreen runs.
     */
    private void processTaskResults(ForceUpdate data) {
	if (data == null) {
	    nextScreen();
	} else {
	    // Check if minVersionNumberAndroid > currentVersionNumber
	    if (380 < data.getMinVersionNumberAndroid()) {
		showForceUpdateDialog();
	    }
	    // Check if minVersionNumberAndroid <= currentVersionNumber <
	    // maxVersionNumberAndroid
	    else if (380 >= data.getMinVersionNumberAndroid()
		    && 380 < data.getMaxVersionNumberAndroid()) {
		showRecommendUpdateDialog();
	    } else {
		nextScreen();
	    }
	}
    }


    /**
     * The dialog is not cancelable, and its one button opens Constants.PLAY_STORE_URL without
     * dismissing the dialog or calling nextScreen, so this path never leaves the splash.
     */
    private void showForceUpdateDialog() {
	// set title
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	alertDialogBuilder.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.message_force_update))
		.setCancelable(false).setNeutralButton(getResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PLAY_STORE_URL));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		    }
		});

	// create alert dialog
	AlertDialog dialog = alertDialogBuilder.show();
	// findViewById on the dialog only finds the message view after show has built the dialog,
	// which is why the builder's show comes first.
	TextView message = (TextView) dialog.findViewById(android.R.id.message);
	message.setGravity(Gravity.CENTER);
	// Copies the current window attributes and then widens both dimensions, so the dialog fills
	// the screen while keeping its other settings.
	if (dialog.getWindow() != null) {
	    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    layoutParams.copyFrom(dialog.getWindow().getAttributes());
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	    dialog.getWindow().setAttributes(layoutParams);
	}

	// show it
	dialog.show();

	// getButton returns the button only once the dialog has been shown, so the colour is set as
	// the last step.
	dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.deep_blue));
    }


    private void showRecommendUpdateDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(R.string.app_name));
	builder.setCancelable(false);
	builder.setMessage(getResources().getString(R.string.message_recommend_update));
	builder.setPositiveButton(getResources().getString(R.string.upd), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PLAY_STORE_URL));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	    }
	});
	// Since the dialog is not cancelable, this button is the only way from it to the next screen;
	// the update button leaves the dialog open.
	builder.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		nextScreen();
	    }
	});
	
	// create alert dialog
	AlertDialog dialog = builder.show();
	TextView message = (TextView) dialog.findViewById(android.R.id.message);
	message.setGravity(Gravity.CENTER);

	// show it
	dialog.show();

	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.deep_blue));

    }


    private void nextScreen() {
	settings = getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE);
	// A missing key yields the default "", so first-time users go to Login; any stored non-empty
	// value goes to BaseNavigationActivity. finish keeps Back from returning to the splash.
	Intent i = settings.getString("in_PubUrlLogged", "").equals("") ? new Intent().setClass(SplashScreen.this, Login.class)
		: new Intent().setClass(SplashScreen.this, BaseNavigationActivity.class);
	startActivity(i);
	finish();
    }
}
