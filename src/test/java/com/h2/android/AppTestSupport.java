package com.h2.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.activities.Login;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import server.H2Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server replacement, started before the application
 * and put back on its data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static H2Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = H2Server.start();
    }

    @Before
    public void resetServer() throws Exception {
        server = H2Server.start();
    }

    /**
     * Runs the main looper, while background tasks go on, until the condition holds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    protected static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The intent the activity started next, waited for.
     */
    protected static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Starts the activity that from started next, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Signs in through the Login screen and returns the screen it opens.
     */
    protected static BaseNavigationActivity signIn(String linkedinUrl) throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(co.h2.R.id.etLinkedinUrl)).setText(linkedinUrl);
        login.findViewById(co.h2.R.id.btnSignIn).performClick();
        final BaseNavigationActivity base = next(login);
        // The first screen loads before anything else is opened in its place.
        await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment first = base.getSupportFragmentManager().findFragmentById(co.h2.R.id.content_frame);
                return first instanceof ListFragment && ((ListFragment) first).getListView().isShown();
            }
        });
        return base;
    }

    /**
     * Selects the action bar item, as ActionBarSherlock hands it to the activity.
     */
    protected static void clickMenu(SherlockFragmentActivity activity, int id) {
        activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("linkedinPubUrlLogged", Context.MODE_PRIVATE);
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list shows rows, lays them out and returns the list.
     */
    protected static ListView rows(final ListView list) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown();
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }
}
