/*
 * Checks the left drawer menu of BaseNavigationActivity: which section each row opens, which first
 * screen and rows the stored roles select, the switch between member and company views, the
 * own-profile row and log out. Role and sign-in state lives in the shared preferences file that
 * prefs returns. A test either signs in through the Login screen against the server replacement,
 * or writes that file directly through withRoles before starting the activity. Afterwards it reads
 * the file back to see what the activity stored.
 */
package com.h2.android;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.activities.Login;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.fragments.DashboardContainerFragment;
import com.h2.android.fragments.DetailInsightsActivityFragment;
import com.h2.android.fragments.GlobalChaptersListFragment;
import com.h2.android.fragments.MemberSearchConnectListFragment;
import com.h2.android.fragments.NetworkNewsListFragment;
import com.h2.android.fragments.ProgramDirectoryDashboardListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import co.h2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeftMenuFragmentTest extends AppTestSupport {

    /**
     * Idles first so that fragment transactions started by a click have run. Returns null when no
     * section has been placed.
     */
    private static Fragment content(BaseNavigationActivity base) throws Exception {
        idle();
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean shown(BaseNavigationActivity base, int id) {
        return base.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clears every stored key before writing the roles as a JSON array of ids, the registration
     * flag, the primary contact flag and an advisor and a company id. This keeps each case within
     * a test from seeing the state of the one before.
     */
    private static BaseNavigationActivity withRoles(String roles, int registered, boolean primary) throws Exception {
        prefs().edit().clear().putString("h2_MemberType", roles).putInt("isRegistered", registered)
                .putBoolean("loggedInsigth_isPrimaryContact", primary)
                .putString("logged_ADVISOR_ID", "201").putString("logged_COMPANY_ID", "301").commit();
        return Robolectric.setupActivity(BaseNavigationActivity.class);
    }

    @Test
    public void eachRowOpensItsSectionAndClosesTheDrawer() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/chen-wei");
        assertTrue(content(base) instanceof GlobalChaptersListFragment);
        DrawerLayout drawer = (DrawerLayout) base.findViewById(R.id.drawer_layout);
        // The two arrays are paired by index. Search and connect open the same fragment class, and
        // the last row leads back to chapters.
        int[] rows = {R.id.leftmenu_action_news, R.id.leftmenu_action_search, R.id.leftmenu_action_connect,
                R.id.leftmenu_action_directory, R.id.leftmenu_action_dashboard_adv, R.id.leftmenu_action_chapters};
        Class<?>[] sections = {NetworkNewsListFragment.class, MemberSearchConnectListFragment.class, MemberSearchConnectListFragment.class,
                ProgramDirectoryDashboardListFragment.class, DashboardContainerFragment.class, GlobalChaptersListFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // The looper is run for a second after opening the drawer and again after the click,
            // so the drawer has finished closing by the time isDrawerOpen is checked.
            drawer.openDrawer(GravityCompat.START);
            shadowOf(base.getMainLooper()).idleFor(Duration.ofSeconds(1));
            base.findViewById(rows[i]).performClick();
            shadowOf(base.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(sections[i], content(base).getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void doubleRoleSwitchesBetweenMemberAndCompanyViews() throws Exception {
        // This account holds both a member role and a company role. The company view swaps in the
        // directory, hides the member section and records 8 as the major role; the member view
        // restores both.
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/eva-novak");
        assertTrue(content(base) instanceof GlobalChaptersListFragment);
        base.findViewById(R.id.tvCompanyView).performClick();
        assertTrue(content(base) instanceof ProgramDirectoryDashboardListFragment);
        assertFalse(shown(base, R.id.ly_h2_member_section));
        assertEquals(8, prefs().getInt("major_h2_MemberType", 0));
        base.findViewById(R.id.tvMemberView).performClick();
        assertTrue(content(base) instanceof GlobalChaptersListFragment);
        assertTrue(shown(base, R.id.ly_h2_member_section));
    }

    @Test
    public void storedRolesPickTheFirstScreenAndRows() throws Exception {
        // Role 2, registered, starts on chapters with the member view row shown, the advisor row
        // hidden and 2 stored as the major role.
        BaseNavigationActivity member = withRoles("[{\"id\":2}]", 1, false);
        assertTrue(content(member) instanceof GlobalChaptersListFragment);
        assertTrue(shown(member, R.id.tvMemberView));
        assertFalse(shown(member, R.id.tvAdvisorView));
        assertEquals(2, prefs().getInt("major_h2_MemberType", 0));

        // Adding role 6 shows the advisor and dashboard rows and copies the advisor id into the
        // logged insight id.
        BaseNavigationActivity advisor = withRoles("[{\"id\":2},{\"id\":6}]", 1, false);
        assertTrue(content(advisor) instanceof GlobalChaptersListFragment);
        assertTrue(shown(advisor, R.id.tvAdvisorView));
        assertTrue(shown(advisor, R.id.leftmenu_action_dashboard_adv));
        assertEquals("201", prefs().getString("loggedInsigth_ID", ""));

        // An unregistered primary contact with role 7 starts on the directory, hides the member
        // section, shows the dashboard row and stores the company id as the insight id.
        BaseNavigationActivity primaryStartup = withRoles("[{\"id\":7}]", 0, true);
        assertTrue(content(primaryStartup) instanceof ProgramDirectoryDashboardListFragment);
        assertFalse(shown(primaryStartup, R.id.ly_h2_member_section));
        assertTrue(shown(primaryStartup, R.id.leftmenu_action_dashboard_adv));
        assertEquals("301", prefs().getString("loggedInsigth_ID", ""));
        assertEquals(7, prefs().getInt("major_h2_MemberType", 0));

        // Without the primary contact flag, role 7 loses the dashboard row. Roles 8 and 9 never
        // show it even as primary contact, yet they still start on the directory.
        assertFalse(shown(withRoles("[{\"id\":7}]", 0, false), R.id.leftmenu_action_dashboard_adv));
        for (String company : new String[]{"[{\"id\":8}]", "[{\"id\":9}]"}) {
            BaseNavigationActivity base = withRoles(company, 0, true);
            assertTrue(content(base) instanceof ProgramDirectoryDashboardListFragment);
            assertFalse(shown(base, R.id.leftmenu_action_dashboard_adv));
        }

        // Role 2 without registration places no section at all.
        assertNull(content(withRoles("[{\"id\":2}]", 0, true)));

        // Registered with both a member role and a company role, the member side wins for the
        // first screen and the member section.
        BaseNavigationActivity registeredCompany = withRoles("[{\"id\":2},{\"id\":9}]", 1, false);
        assertTrue(content(registeredCompany) instanceof GlobalChaptersListFragment);
        assertTrue(shown(registeredCompany, R.id.ly_h2_member_section));
    }

    @Test
    public void profileRowOpensTheMembersOwnEntry() throws Exception {
        // The profile row fetches the signed-in member's own entry and opens the insights detail
        // in own-profile mode with the startup's basic data.
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/ana-lima");
        base.findViewById(R.id.leftmenu_action_profile).performClick();
        DetailInsightsActivityFragment detail = next(base);
        AdvisorStartup entry = (AdvisorStartup) detail.getIntent().getSerializableExtra("InsightObject");
        assertEquals("301", entry.getBasicData().getStartupId());
        assertTrue(detail.getIntent().getBooleanExtra("my_profile_mode", false));
        assertEquals("Lima Labs", text(detail.getWindow().getDecorView(), R.id.tvName));

        // Leaving before the profile comes opens nothing.
        ActivityController<BaseNavigationActivity> left = Robolectric.buildActivity(BaseNavigationActivity.class).setup();
        left.get().findViewById(R.id.leftmenu_action_profile).performClick();
        // The activity goes through pause, stop and destroy before idling lets the profile request
        // complete.
        left.pause().stop().destroy();
        idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void logOutClearsTheSignInAndReturnsToLogin() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/chen-wei");
        // Log out finishes the screen and starts Login.
        base.findViewById(R.id.leftmenu_action_log_out).performClick();
        assertEquals(Login.class.getName(), nextIntent(base).getComponent().getClassName());
        assertTrue(base.isFinishing());
        // Every sign-in key is removed, while the major role and the registered flag from this
        // sign-in are kept.
        for (String key : new String[]{"in_PubUrlLogged", "h2_IDMemberLogged", "h2_MemberType", "loggedInsigth_ID", "loggedInsigth_isPrimaryContact"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertEquals(6, prefs().getInt("major_h2_MemberType", 0));
        assertEquals(1, prefs().getInt("isRegistered", 0));
    }
}
