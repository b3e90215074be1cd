/*
 * Tests Member Search and Member Connect, two screens reached from drawer rows that share a
 * checkbox option list. open() signs in, switches the content frame and waits for the option
 * adapter. check() ticks an option through its box, and select() sends a menu action straight to
 * the fragment's handler. The fields hold the screen opened last, so open() must run before
 * check() or select(). Search answers by starting the members list; Connect answers by sending a
 * request that the fake server records in server.requests.
 */
package com.h2.android;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.bean.Member;
import com.h2.android.fragments.MemberSearchConnectListFragment;
import com.h2.android.fragments.MembersActivityFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import co.h2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MemberSearchConnectTest extends AppTestSupport {

    private BaseNavigationActivity base;
    private MemberSearchConnectListFragment screen;
    private ExpandableListView options;

    private void open(int row) throws Exception {
        base = signIn("https://www.linkedin.com/in/ben-okafor");
        base.findViewById(row).performClick();
        idle();
        // idle() lets the fragment transaction from the drawer click finish, so the content frame
        // holds the new list fragment.
        screen = (MemberSearchConnectListFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        options = (ExpandableListView) screen.getListView();
        // The options come from the server and the adapter is set later; waiting for it keeps
        // check() from reading a null adapter.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return options.getExpandableListAdapter() != null;
            }
        });
    }

    /**
     * Checks the option as a member's tap on its box does.
     */
    private void check(int group, int child) {
        // The child row is built from the adapter with no view to reuse, so the check does not
        // depend on which rows the list has laid out.
        CheckBox box = (CheckBox) options.getExpandableListAdapter().getChildView(group, child, false, null, options).findViewById(R.id.checkBox1);
        box.performClick();
    }

    private void select(int id) throws Exception {
        // The handler takes an ActionBarSherlock item, so Robolectric's menu item is wrapped;
        // idle() then runs whatever the handler posted.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        idle();
    }

    private void awaitMessage(final String message) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message);
            }
        });
    }

    @Test
    public void searchRefusesNoneCheckedThenOpensTheMatchingMembers() throws Exception {
        open(R.id.leftmenu_action_search);
        assertEquals("Member Search", base.getTitle().toString());
        // Four groups come from the server's data, and the last holds three options; check(3, 2)
        // below uses the last of them.
        assertEquals(4, options.getExpandableListAdapter().getGroupCount());
        assertEquals(3, options.getExpandableListAdapter().getChildrenCount(3));
        select(R.id.menu_search_button);
        // With nothing checked, the refusal is shown at once without a server round trip, so no
        // wait is needed.
        assertEquals("Please tag your request with at least one attribute.", dialogMessage());

        check(0, 0);
        select(R.id.menu_search_button);
        // One checked option is enough: the search starts the members list with from_search set
        // and the two matches attached.
        Intent found = nextIntent(base);
        assertEquals(MembersActivityFragment.class.getName(), found.getComponent().getClassName());
        assertTrue(found.getBooleanExtra("from_search", false));
        ArrayList<Member> members = found.getParcelableArrayListExtra("members_list");
        assertEquals(2, members.size());
        assertEquals("Chen Wei", members.get(1).getName());

        // With this option checked too, the search matches nobody, so the answer comes as a dialog
        // only after the server replies.
        check(3, 2);
        select(R.id.menu_search_button);
        awaitMessage("Sorry, no members matching the selected search criteria were found.");
    }

    @Test
    public void connectRefusesNoneCheckedOrNoNotesThenSendsTheRequest() throws Exception {
        open(R.id.leftmenu_action_connect);
        assertEquals("Member Connect", base.getTitle().toString());
        select(R.id.menu_send_button);
        assertEquals("Please tag your request with at least one attribute.", dialogMessage());
        check(2, 1);
        select(R.id.menu_send_button);
        assertEquals("Please include request notes to facilitate better matches.", dialogMessage());

        check(0, 1);
        check(1, 0);
        ((EditText) base.findViewById(R.id.etRequestNotes)).setText("Looking for a sales mentor");
        select(R.id.menu_send_button);
        awaitMessage("Your Member Connect request was successfully sent.");
        // member_id is the signed-in member's stored id, and the three checked options reach the
        // server as one comma-joined filters value.
        assertEquals("102", server.requests.get(0).get("member_id"));
        assertEquals("22,2,11", server.requests.get(0).get("filters"));
        assertEquals("Looking for a sales mentor", server.requests.get(0).get("notes"));

        server.requests.clear();
        // Blanking the stored member id makes the send fail with the error dialog, and no request
        // reaches the server.
        prefs().edit().putString("h2_IDMemberLogged", "").commit();
        select(R.id.menu_send_button);
        awaitMessage("Error sending Member Connect request.");
        assertTrue(server.requests.isEmpty());

        // Leaving before the answer comes shows nothing and closes nothing.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.menu_send_button)));
        base.findViewById(R.id.leftmenu_action_news).performClick();
        // The switch to News is completed before idle() lets the pending send finish, so its
        // answer arrives after the screen is gone; the test passes if nothing throws.
        base.getSupportFragmentManager().executePendingTransactions();
        idle();
    }
}
