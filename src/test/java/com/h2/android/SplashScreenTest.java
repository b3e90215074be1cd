/*
 * Tests the splash screen's routing and its version check against the fake server. Without a
 * stored profile URL the splash leads to Login and finishes; with one it leads to the drawer
 * activity. Bounds in the server's version object can instead raise a dialog that forces or
 * recommends an update. A missing version entry lets the splash carry on with no dialog.
 */
package com.h2.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.activities.Login;
import com.h2.android.activities.SplashScreen;
import com.h2.android.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestSupport {

    private void setVersions(int min, int max) {
        // Both bounds are written into the existing version object, so a test that removes that
        // object must not call this.
        server.data.getAsJsonObject("version").addProperty("minVersionNumberAndroid", min);
        server.data.getAsJsonObject("version").addProperty("maxVersionNumberAndroid", max);
    }

    private static AlertDialog awaitDialog() throws Exception {
        // The version answer arrives later, so the test polls for a dialog before using it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void leadsOnToLoginThenToTheDrawerOnceSignedIn() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // With no stored profile URL, the splash goes to Login and finishes itself.
        assertEquals(Login.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Storing the URL before starting a new splash makes it count as signed in, which sends it
        // to the drawer activity.
        prefs().edit().putString("in_PubUrlLogged", "https://www.linkedin.com/in/ben-okafor").commit();
        splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(BaseNavigationActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
    }

    @Test
    public void forcesOrRecommendsAnUpdateByTheServersBounds() throws Exception {
        // These bounds bring up the force dialog; the second setVersions below brings only the
        // recommendation.
        setVersions(381, 400);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        AlertDialog force = awaitDialog();
        assertEquals(splash.getString(co.h2.R.string.message_force_update), dialogMessage());
        // This passes only when the positive button's text is empty, so the force dialog shows no
        // positive choice.
        assertNull(force.getButton(DialogInterface.BUTTON_POSITIVE).getText().length() > 0 ? "positive" : null);
        force.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button opens the store address, and even after idle() the splash starts
        // nothing else.
        assertEquals(Constants.PLAY_STORE_URL, nextIntent(splash).getDataString());
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The reset makes awaitDialog wait for the new splash's dialog instead of returning the
        // old one.
        ShadowAlertDialog.reset();
        setVersions(380, 381);
        splash = Robolectric.setupActivity(SplashScreen.class);
        AlertDialog recommend = awaitDialog();
        assertEquals(splash.getString(co.h2.R.string.message_recommend_update), dialogMessage());
        // Declining the recommendation leads on to Login.
        recommend.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Login.class.getName(), nextIntent(splash).getComponent().getClassName());
    }

    @Test
    public void leadsOnWhenNoAnswerComes() throws Exception {
        // With no version entry, no dialog appears and the splash still leads to Login.
        server.data.remove("version");
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(Login.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
