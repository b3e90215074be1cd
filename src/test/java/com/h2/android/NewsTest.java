/*
 * Checks the Network News list reached from the drawer after sign-in. It covers what each row
 * shows, where a row tap and the row's related-members control lead, and the detail screen's page
 * and its own related-members list. news() opens the section and returns the laid-out list, so
 * rows can be read with getChildAt.
 */
package com.h2.android;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.bean.Member;
import com.h2.android.fragments.DetailNetworkNewsActivityFragment;
import com.h2.android.fragments.MembersActivityFragment;
import com.h2.android.fragments.NetworkNewsListFragment;

import org.junit.Test;

import java.util.ArrayList;

import co.h2.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestSupport {

    private static ListView news(BaseNavigationActivity base) throws Exception {
        base.findViewById(R.id.leftmenu_action_news).performClick();
        // idle() lets the drawer click's fragment switch finish before the content frame is read.
        idle();
        return rows(((NetworkNewsListFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView());
    }

    @Test
    public void newsRowsShowTitleSiteDateAndChapterAndOpenRelatedMembers() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/ben-okafor");
        ListView list = news(base);
        assertEquals("Network News", base.getTitle().toString());
        assertEquals("Ruiz Mobile opens a New York office", text(list.getChildAt(1), R.id.news_title));
        // The site column shows only the host of the article address, which the detail test below
        // finds loaded in full.
        assertEquals("press.example.org", text(list.getChildAt(1), R.id.news_url));
        assertEquals("Jan 8, 2026", text(list.getChildAt(1), R.id.news_date));
        assertEquals("New York", text(list.getChildAt(1), R.id.news_place));

        // The related-members control inside the row opens the members list, passing the related
        // members and the row's chapter id, separately from a tap on the row itself.
        list.getChildAt(1).findViewById(R.id.news_related_members).performClick();
        Intent members = shadowOf(base).getNextStartedActivity();
        assertEquals(MembersActivityFragment.class.getName(), members.getComponent().getClassName());
        ArrayList<Member> related = members.getParcelableArrayListExtra("members_list");
        assertEquals("Chen Wei", related.get(0).getName());
        assertEquals(5, members.getIntExtra("chapter_id", 0));

        // A tap on row 0 opens the article detail instead.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(DetailNetworkNewsActivityFragment.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsDetailShowsThePageAndItsRelatedMembers() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/ben-okafor");
        ListView list = news(base);
        list.performItemClick(list.getChildAt(1), 1, 0);
        DetailNetworkNewsActivityFragment detail = next(base);
        WebView page = (WebView) detail.findViewById(R.id.memberProfileWebView1);
        // Row 1's detail loads the article address into its WebView, read back through the
        // shadow's last loaded URL.
        assertEquals("https://press.example.org/ruiz-mobile-nyc", shadowOf(page).getLastLoadedUrl());

        // The detail's members menu action opens a list with the article's two related members.
        clickMenu(detail, R.id.action_members);
        MembersActivityFragment members = next(detail);
        ListView related = rows((ListView) members.findViewById(R.id.lvMembers));
        assertEquals(2, related.getCount());
        assertEquals("Dana Ruiz", text(related.getChildAt(1), R.id.tvName));
        // Tapping a related member passes the row's chapter name on as H2MemberChapter.
        related.performItemClick(related.getChildAt(1), 1, 0);
        assertEquals("New York", shadowOf(members).getNextStartedActivity().getStringExtra("H2MemberChapter"));
    }
}
