/*
 * Drives the chapters section end to end under Robolectric. Each test either signs in or starts an
 * activity directly, waits until the server replacement's data reaches a list, then clicks views
 * and inspects the intents that result. Some clicks start the next screen at once and are read
 * straight away with getNextStartedActivity; others refetch first, so their intent is waited for.
 * The tests share AppTestSupport's static server, which is reset before each test.
 * bothListsRefetchOnlyAfterMoreThan24Hours edits server.data and the refresh time stamps in shared
 * preferences to control when each screen refetches.
 */
package com.h2.android;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.application.H2Application;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.Member;
import com.h2.android.fragments.DetailGlobalChaptersActivityFragment;
import com.h2.android.fragments.GlobalChaptersListFragment;
import com.h2.android.fragments.H2MemberProfileActivityFragment;
import com.h2.android.fragments.LinkedinMemberProfile;
import com.h2.android.fragments.MembersActivityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import co.h2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChaptersTest extends AppTestSupport {

    /**
     * Idles first so that pending fragment transactions and loads have run. The content frame must
     * then hold the chapters list fragment, or the cast fails.
     */
    private static ListView chapters(BaseNavigationActivity base) throws Exception {
        idle();
        return rows(((GlobalChaptersListFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView());
    }


    /**
     * The application's picture and position lookup, keyed here by one member's profile URL,
     * returns null until the start-up load has finished. Tests that need pictures or headlines
     * therefore wait on it.
     */
    private static void awaitPictures() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((H2Application) RuntimeEnvironment.getApplication())
                        .getMembersPicturesAndPositions(null, "https://www.linkedin.com/in/ana-lima") != null;
            }
        });
    }

    /**
     * Members pass between screens as a parcelable list under the members_list extra.
     */
    private static ArrayList<Member> members(Intent intent) {
        return intent.getParcelableArrayListExtra("members_list");
    }

    @Test
    public void listsChaptersAndOpensTheirMembers() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/ben-okafor");
        ListView list = chapters(base);
        // The server data holds two chapters, and the first row's forum date is shown in the short
        // month form.
        assertEquals(2, list.getCount());
        assertEquals("H2 London", text(list.getChildAt(0), R.id.tvH2Title));
        assertEquals("Mar 12, 19:00", text(list.getChildAt(0), R.id.tvLastMemberForum));

        // Tapping the second chapter's member count opens the member list at once from the data
        // already loaded, so the intent can be read without waiting. It carries two members and
        // the chapter title.
        list.getChildAt(1).findViewById(R.id.tvMembers).performClick();
        Intent members = shadowOf(base).getNextStartedActivity();
        assertEquals(2, members(members).size());
        assertEquals("New York", members.getStringExtra("chapter_title"));

        // Tapping the row itself refetches first, so the intent has to be awaited. The intent
        // carries chapter id 4, and the refreshed chapter data, including the forum topic, is
        // saved in shared preferences.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent refetched = nextIntent(base);
        assertEquals(MembersActivityFragment.class.getName(), refetched.getComponent().getClassName());
        assertEquals(4, refetched.getIntExtra("chapter_id", 0));
        assertEquals("Ana Lima", members(refetched).get(0).getName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lastRefreshedChapterData", 0)
                .getString("lastRefreshedChapterData", "").contains("Scaling payments across Europe"));

        // Leaving for another section before the refetch lands.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Switching to the news section while that refetch is still pending must not throw when
        // the reply arrives. The test passes as long as idling through the reply raises nothing.
        base.findViewById(R.id.leftmenu_action_news).performClick();
        base.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void chapterDetailShowsTheForumLeadsAndCoChairs() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/ben-okafor");
        chapters(base).getChildAt(0).findViewById(R.id.tvH2Title).performClick();
        DetailGlobalChaptersActivityFragment detail = next(base);
        assertEquals("H2 London", detail.getTitle().toString());
        // The forum date appears twice: once in full with weekday and year, and once in the same
        // short form as the list row.
        assertEquals("Thursday, March 12, 2026", text(detail.getWindow().getDecorView(), R.id.tvMember_forum_date));
        assertEquals("Mar 12, 19:00", text(detail.getWindow().getDecorView(), R.id.tvDate));
        assertEquals("Scaling payments across Europe", text(detail.getWindow().getDecorView(), R.id.tvTopic));
        ListView leads = rows((ListView) detail.findViewById(R.id.lvLeads));
        // A lead row joins the name, the position and the company as "name - position @ company".
        assertEquals("Ana Lima - CEO @ Lima Labs", text(leads.getChildAt(0), R.id.tvLead));
        awaitPictures();

        // A lead who is a known member opens the member profile with the company as an extra. A
        // lead who is not opens the in-app LinkedIn page with the profile URL, reached here
        // through the arrow image.
        leads.getChildAt(0).findViewById(R.id.tvLead).performClick();
        Intent knownLead = shadowOf(detail).getNextStartedActivity();
        assertEquals(H2MemberProfileActivityFragment.class.getName(), knownLead.getComponent().getClassName());
        assertEquals("Lima Labs", knownLead.getStringExtra("H2MemberCompany"));
        leads.getChildAt(1).findViewById(R.id.imgArrowLead).performClick();
        Intent otherLead = shadowOf(detail).getNextStartedActivity();
        assertEquals(LinkedinMemberProfile.class.getName(), otherLead.getComponent().getClassName());
        assertEquals("https://www.linkedin.com/in/sam-hart", otherLead.getStringExtra("MemberinUrl"));

        // Co-chair rows also open the member profile, carrying the whole Member parcel, whose mail
        // survives the trip.
        ListView coChairs = rows((ListView) detail.findViewById(R.id.lvCoChairs));
        coChairs.getChildAt(0).findViewById(R.id.tvCoChairItem).performClick();
        Intent coChair = shadowOf(detail).getNextStartedActivity();
        assertEquals("Okafor Health", coChair.getStringExtra("H2MemberCompany"));
        assertEquals("ben@okafor.example", ((Member) coChair.getParcelableExtra("H2Member")).getMail());

        // The action bar's members item is delivered as ActionBarSherlock would deliver it, and it
        // lists all three members of the chapter.
        clickMenu(detail, R.id.action_members);
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals(MembersActivityFragment.class.getName(), members.getComponent().getClassName());
        assertEquals(3, members(members).size());
    }

    /**
     * Opens the first chapter's member list through its member count, which starts the activity at
     * once without a refetch.
     */
    private static MembersActivityFragment londonMembers(BaseNavigationActivity base) throws Exception {
        chapters(base).getChildAt(0).findViewById(R.id.tvMembers).performClick();
        return next(base);
    }

    @Test
    public void membersListOpensTheProfile() throws Exception {
        MembersActivityFragment members = londonMembers(signIn("https://www.linkedin.com/in/ben-okafor"));
        ListView list = rows((ListView) members.findViewById(R.id.lvMembers));
        // The screen title is the chapter title followed by "Members".
        assertEquals("London Members", members.getTitle().toString());
        assertEquals("Ben Okafor", text(list.getChildAt(1), R.id.tvName));
        assertEquals("Okafor Health", text(list.getChildAt(1), R.id.tvCompany));
        // Besides the Member parcel, the profile intent carries the company and the chapter name
        // as separate string extras.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent profile = shadowOf(members).getNextStartedActivity();
        assertEquals("Okafor Health", profile.getStringExtra("H2MemberCompany"));
        assertEquals("London", profile.getStringExtra("H2MemberChapter"));
        assertEquals("Ben Okafor", ((Member) profile.getParcelableExtra("H2Member")).getName());

        // A member with no job, no chapter and no known picture or headline.
        ArrayList<Member> one = new ArrayList<>();
        // Gson leaves the job, chapter, picture and headline fields null. The list must then show
        // an empty company, and the profile must show empty texts rather than failing or printing
        // null.
        one.add(new Gson().fromJson("{\"name\":\"Sam Hart\",\"mail\":\"sam@hart.example\"}", Member.class));
        MembersActivityFragment noJob = start(MembersActivityFragment.class, new Intent().putParcelableArrayListExtra("members_list", one));
        list = rows((ListView) noJob.findViewById(R.id.lvMembers));
        assertEquals("", text(list.getChildAt(0), R.id.tvCompany));
        list.performItemClick(list.getChildAt(0), 0, 0);
        View shown = ((H2MemberProfileActivityFragment) next(noJob)).getWindow().getDecorView();
        assertEquals("Sam Hart", text(shown, R.id.tvName));
        // The three texts are joined so that a single check proves each of them is empty.
        assertEquals("", text(shown, R.id.tvPosition) + text(shown, R.id.tvH2Chapter) + text(shown, R.id.tvCompany));
    }

    @Test
    public void picturesAndHeadlinesLoadedAtStartShowInListsAndProfiles() throws Exception {
        MembersActivityFragment members = londonMembers(signIn("https://www.linkedin.com/in/ben-okafor"));
        awaitPictures();
        ListView list = rows((ListView) members.findViewById(R.id.lvMembers));
        // Setting the same adapter again makes the list rebuild its rows, so they pick up the
        // headlines that arrived after the first layout.
        list.setAdapter(list.getAdapter());
        rows(list);
        // The list row shows the member's headline, while the profile shows the job position
        // instead.
        assertEquals("CEO at Lima Labs", text(list.getChildAt(0), R.id.tvPosition));
        list.performItemClick(list.getChildAt(0), 0, 0);
        H2MemberProfileActivityFragment profile = next(members);
        assertEquals("CEO", text(profile.getWindow().getDecorView(), R.id.tvPosition));
    }

    @Test
    public void memberProfileShowsTheMemberAndAreasInFourGroups() throws Exception {
        MembersActivityFragment members = londonMembers(signIn("https://www.linkedin.com/in/ben-okafor"));
        ListView list = rows((ListView) members.findViewById(R.id.lvMembers));
        list.performItemClick(list.getChildAt(1), 1, 0);
        final H2MemberProfileActivityFragment profile = next(members);
        assertEquals("Ben Okafor", text(profile.getWindow().getDecorView(), R.id.tvName));
        assertEquals("Okafor Health", text(profile.getWindow().getDecorView(), R.id.tvCompany));
        assertEquals("ben@okafor.example", text(profile.getWindow().getDecorView(), R.id.tvEmail));
        // The profile shows the chapter with a prefix added, unlike the bare chapter name in the
        // extra.
        assertEquals("H2 London", text(profile.getWindow().getDecorView(), R.id.tvH2Chapter));
        final ExpandableListView areas = (ExpandableListView) profile.findViewById(android.R.id.list);
        // The areas of expertise load asynchronously, so the adapter stays null until they arrive.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return areas.getExpandableListAdapter() != null;
            }
        });
        // The areas come in four groups in a fixed order. In this data the third group has no
        // child, and each of the others holds one option whose text is checked.
        assertEquals(4, areas.getExpandableListAdapter().getGroupCount());
        String[] expected = {"Health", "Product design", null, "United Kingdom"};
        for (int group = 0; group < 4; group++) {
            assertEquals(expected[group] == null ? 0 : 1, areas.getExpandableListAdapter().getChildrenCount(group));
            if (expected[group] != null) {
                assertEquals(expected[group], ((com.h2.android.bean.UserOptions) areas.getExpandableListAdapter().getChild(group, 0)).getText());
            }
        }
        // The LinkedIn icon hands the profile URL to the system as a view intent rather than
        // opening the in-app page.
        profile.findViewById(R.id.ivLinkedin).performClick();
        Intent linkedin = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, linkedin.getAction());
        assertEquals("https://www.linkedin.com/in/ben-okafor", linkedin.getDataString());
    }

    @Test
    public void linkedinPageShowsTheUrl() {
        // The in-app LinkedIn page loads exactly the URL passed in the MemberinUrl extra.
        LinkedinMemberProfile page = start(LinkedinMemberProfile.class,
                new Intent().putExtra("MemberinUrl", "https://www.linkedin.com/in/sam-hart"));
        WebView webView = (WebView) page.findViewById(R.id.memberProfileWebView1);
        assertEquals("https://www.linkedin.com/in/sam-hart", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bothListsRefetchOnlyAfterMoreThan24Hours() throws Exception {
        // Stores a registered plain member role so that BaseNavigationActivity starts straight on
        // the chapters list without signing in.
        prefs().edit().putString("h2_MemberType", "[{\"id\":2}]").putInt("isRegistered", 1).commit();
        ActivityController<BaseNavigationActivity> controller = Robolectric.buildActivity(BaseNavigationActivity.class).setup();
        assertEquals(2, chapters(controller.get()).getCount());
        // A third chapter, copied from the second with a new id, is added to the server data so
        // that a refetch shows up as a count of three.
        JsonObject added = server.data.getAsJsonArray("chapters").get(1).getAsJsonObject().deepCopy();
        added.addProperty("id", 9);
        server.data.getAsJsonArray("chapters").add(added);
        // Refresh stamps are kept in seconds. A refetch happens only when more than 86400 seconds,
        // which is 24 hours, have passed since the stamp.
        long now = System.currentTimeMillis() / 1000;
        String[] stamps = {"lastRefreshTimeStampForChapter", "lastRefreshTimeStampForMember"};

        // At 5 seconds short of 24 hours, a pause and resume keeps the two cached chapters. At 1
        // second past, resuming refetches and the third chapter appears.
        setStamp(stamps[0], now - 86400 + 5);
        controller.pause().resume();
        assertEquals(2, chapters(controller.get()).getCount());
        setStamp(stamps[0], now - 86401);
        controller.pause().resume();
        await(() -> chapters(controller.get()).getCount() == 3);

        // The member list starts with one member, chapter id 4 and fromChapter set, so only a
        // refetch can raise it to the chapter's three members.
        ArrayList<Member> one = new ArrayList<>();
        one.add(((GlobalChapter) chapters(controller.get()).getAdapter().getItem(0)).getMembers().get(0));
        Intent intent = new Intent().putParcelableArrayListExtra("members_list", one).putExtra("chapter_id", 4)
                .putExtra("chapter_title", "London").putExtra("fromChapter", true);
        ActivityController<MembersActivityFragment> members = Robolectric.buildActivity(MembersActivityFragment.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MembersActivityFragment.class)).setup();
        final ListView list = (ListView) members.get().findViewById(R.id.lvMembers);
        // The same rule applies to the members stamp. Here idle is used instead of await because
        // nothing is supposed to change.
        setStamp(stamps[1], now - 86400 + 5);
        members.pause().resume();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        setStamp(stamps[1], now - 86401);
        members.pause().resume();
        await(() -> list.getAdapter().getCount() == 3);

        // A refetch the server answers with an error ends the loading and shows the list as it was.
        server.data.remove("chapters");
        // Both stamps are made stale again so that each screen refetches and receives the error.
        setStamp(stamps[0], now - 86401);
        setStamp(stamps[1], now - 86401);
        controller.pause().resume();
        members.pause().resume();
        ListView chapters = ((GlobalChaptersListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // Waits until both lists are shown again and the latest dialog has closed. The chapter
        // count stays at the three loaded before the error.
        await(() -> chapters.isShown() && !ShadowDialog.getLatestDialog().isShowing() && list.isShown());
        assertEquals(3, chapters.getCount());
    }

    /**
     * Each stamp lives in its own preferences file, named the same as its key.
     */
    private static void setStamp(String name, long seconds) {
        RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit().putLong(name, seconds).commit();
    }
}
