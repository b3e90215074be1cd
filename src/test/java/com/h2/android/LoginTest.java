/*
 * Drives the login screen under Robolectric. One test signs in with a profile URL and checks the
 * values the app keeps in shared preferences. The other checks that an empty field is refused on
 * the spot, and that an unknown profile gets the server's refusal with nothing stored and no
 * screen opened.
 */
package com.h2.android;

import android.widget.EditText;

import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.activities.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    @Test
    public void signsInWithTheLinkedInUrlAndStoresTheMember() throws Exception {
        // The returned drawer activity is kept so the test can check at the end that it stays
        // open.
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/chen-wei");
        assertEquals("https://www.linkedin.com/in/chen-wei", prefs().getString("in_PubUrlLogged", ""));
        assertEquals("103", prefs().getString("h2_IDMemberLogged", ""));
        assertEquals("[{\"id\":2},{\"id\":6}]", prefs().getString("h2_MemberType", ""));
        assertEquals(1, prefs().getInt("isRegistered", 0));
        assertEquals("201", prefs().getString("logged_ADVISOR_ID", ""));
        // The default passed is true, so this passes only when the key was stored as false, not
        // when it is missing.
        assertFalse(prefs().getBoolean("loggedInsigth_isPrimaryContact", true));
        assertFalse(base.isFinishing());
    }

    @Test
    public void refusesAnEmptyUrlAndShowsTheServersAnswer() throws Exception {
        final Login login = Robolectric.setupActivity(Login.class);
        login.findViewById(co.h2.R.id.btnSignIn).performClick();
        // No wait is needed here: the empty-field message is shown before any server call.
        assertEquals("Please enter your LinkedIn public profile URL.", dialogMessage());

        ((EditText) login.findViewById(co.h2.R.id.etLinkedinUrl)).setText("https://www.linkedin.com/in/nobody");
        login.findViewById(co.h2.R.id.btnSignIn).performClick();
        // The unknown profile is answered by the server asynchronously, so the test polls until
        // the dialog carries that answer.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialogMessage().startsWith("No H2 member");
            }
        });
        // A refused login starts no activity and leaves the stored URL empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(prefs().getString("in_PubUrlLogged", "").isEmpty());
    }
}
