/*
 * Exercises the program directory, the dashboard and the insights detail screen they open, against
 * the fake server's JSON in server.data. The directory is driven through its type spinner, plus a
 * second spinner for global tracks. The dashboard is driven through a tab host whose tabs each
 * hold a list fragment. Helpers poll until the expected first company heads a list, then return
 * the laid-out list. Detail tests take an entry as a list hands it on. Before each step they
 * switch the viewing side through the stored member type and copy the server's current status into
 * the entry.
 */
package com.h2.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.fragments.DashboardContainerFragment;
import com.h2.android.fragments.DetailInsightsActivityFragment;
import com.h2.android.fragments.DetailInsightsDigitalInitProfActivityFragment;
import com.h2.android.fragments.ProgramDirectoryDashboardListFragment;
import com.h2.android.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.h2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProgramDirectoryDashboardTest extends AppTestSupport {

    private static ProgramDirectoryDashboardListFragment directory(BaseNavigationActivity base) throws Exception {
        // No drawer row is clicked: for this member the content frame holds the directory once
        // idle() has run.
        idle();
        return (ProgramDirectoryDashboardListFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> items(final Spinner spinner) throws Exception {
        // The entries come from the server, so they are copied only once the adapter is set and
        // the spinner is shown.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null && spinner.isShown();
            }
        });
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Selects the spinner's item and waits for the list to show entries, the first named first.
     */
    private static ListView select(Spinner spinner, int position, final ListView list, final String first) throws Exception {
        spinner.setSelection(position);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Matching the first company, not just a non-empty count, keeps the wait from
                // passing on rows left from the previous selection.
                return list.isShown() && list.getCount() > 0 && first.equals(entry(list, 0).getBasicData().getCompany());
            }
        });
        return rows(list);
    }

    private static AdvisorStartup entry(ListView list, int position) {
        return (AdvisorStartup) list.getAdapter().getItem(position);
    }

    @Test
    public void directoryOffersTheServersTypesAndOpensAnEntry() throws Exception {
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/pia-berg");
        ProgramDirectoryDashboardListFragment directory = directory(base);
        View view = directory.getView();
        Spinner types = (Spinner) view.findViewById(R.id.spType);
        // The labels follow the keys present in server.data; the next test removes one key and
        // gets three labels.
        assertEquals("[Startups, Corporates, Partners, Global Tracks]", items(types).toString());
        ListView list = directory.getListView();
        // Each type shows its own first entry; select() returns the laid-out list so its first row
        // can be read.
        assertEquals("Lima Labs", text(select(types, 0, list, "Lima Labs").getChildAt(0), R.id.tvName));
        assertEquals("Acme Corp", text(select(types, 1, list, "Acme Corp").getChildAt(0), R.id.tvName));
        // The type column keeps the leading space the row puts before the text.
        assertEquals(" Cloud provider", text(select(types, 2, list, "Berg Legal").getChildAt(1), R.id.tvType));

        // Global Tracks brings up a second spinner listing the tracks, and the entries then follow
        // the chosen track.
        types.setSelection(3);
        Spinner tracks = (Spinner) view.findViewById(R.id.spGlobalTracks);
        assertEquals("[Fintech Track, Health Track]", items(tracks).toString());
        select(tracks, 0, list, "Berg Legal");
        assertEquals("Ruiz Mobile", entry(list, 2).getBasicData().getCompany());
        select(tracks, 1, list, "Cloudline");

        // Row 1 under the second track opens the detail with the entry as a serializable extra,
        // insight mode on, and the type label as spinner_selection.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(base).getNextStartedActivity();
        assertEquals(DetailInsightsActivityFragment.class.getName(), detail.getComponent().getClassName());
        assertEquals("Okafor Health", ((AdvisorStartup) detail.getSerializableExtra("InsightObject")).getBasicData().getCompany());
        assertTrue(detail.getBooleanExtra("insight_mode", false));
        assertEquals("Global Tracks", detail.getStringExtra("spinner_selection"));

        // Leaving for another section while the tracks load.
        select(types, 0, list, "Lima Labs");
        // Selecting Global Tracks again starts the track load, and the main looper is drained once
        // so the load begins before the drawer switch.
        types.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        base.findViewById(R.id.leftmenu_action_news).performClick();
        // The switch is completed before idle() lets the late answer arrive; the test passes if
        // nothing throws.
        base.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void corporatesAreOfferedOnlyWhenTheServerHasThem() throws Exception {
        // Dropping the corporates key before sign-in removes that label, so the later types each
        // move down one position.
        server.data.remove("corporates");
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/pia-berg");
        Spinner types = (Spinner) directory(base).getView().findViewById(R.id.spType);
        assertEquals("[Startups, Partners, Global Tracks]", items(types).toString());

        server.data.remove("global_tracks");
        // Position 2 is now Global Tracks; with its key removed, the screen ends up showing the
        // no-results text and no loading indicator.
        types.setSelection(2);
        final View view = types.getRootView();
        await(() -> view.findViewById(R.id.tvNoResults).isShown() && !view.findViewById(R.id.pbLoading).isShown());
    }

    private static ListView tab(DashboardContainerFragment dashboard, String tag, final String first) throws Exception {
        // The tab host is the first child of layoutInsight, and each tab's list fragment is found
        // by its tag in the dashboard's child fragment manager.
        FragmentTabHost tabHost = (FragmentTabHost) ((ViewGroup) dashboard.getView().findViewById(R.id.layoutInsight)).getChildAt(0);
        tabHost.setCurrentTabByTag(tag);
        idle();
        final ListView list = ((ProgramDirectoryDashboardListFragment) dashboard.getChildFragmentManager().findFragmentByTag(tag)).getListView();
        // This is the same first-company wait as select(), so a tab's list is read only after its
        // own data arrives.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0 && first.equals(entry(list, 0).getBasicData().getCompany());
            }
        });
        return rows(list);
    }

    private static DashboardContainerFragment dashboard(String linkedinUrl) throws Exception {
        BaseNavigationActivity base = signIn(linkedinUrl);
        base.findViewById(R.id.leftmenu_action_dashboard_adv).performClick();
        idle();
        return (DashboardContainerFragment) base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void dashboardTabsListNegotiationsWithTheirStatusAndOpenAnEntry() throws Exception {
        DashboardContainerFragment advisor = dashboard("https://www.linkedin.com/in/chen-wei");
        assertEquals("Dashboard", advisor.getActivity().getTitle().toString());
        ListView startups = tab(advisor, "startups", "Lima Labs");
        // Startup rows carry no status text; the in-process and active tabs show the negotiation's
        // sub-state.
        assertFalse(startups.getChildAt(0).findViewById(R.id.tvStatus).isShown());
        ListView inProcess = tab(advisor, "in_process", "Okafor Health");
        assertEquals(advisor.getString(R.string.sub_state_offer_initial_sess_received), text(inProcess.getChildAt(0), R.id.tvStatus));
        // The startups row, whose status is hidden, is passed as the view to reuse; the in-process
        // adapter must make the status visible on it again.
        View recycled = inProcess.getAdapter().getView(0, startups.getChildAt(0), inProcess);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tvStatus).getVisibility());
        ListView active = tab(advisor, "active", "Ruiz Mobile");
        assertEquals(advisor.getString(R.string.sub_state_advisory_proposal_accepted), text(active.getChildAt(0), R.id.tvStatus));

        active.performItemClick(active.getChildAt(0), 0, 0);
        Intent detail = shadowOf(advisor.getActivity()).getNextStartedActivity();
        assertEquals(DetailInsightsActivityFragment.class.getName(), detail.getComponent().getClassName());
        // Opened from the dashboard, the detail has insight mode off and gets the tab's state name
        // in dashboard_state.
        assertFalse(detail.getBooleanExtra("insight_mode", true));
        assertEquals("Active", detail.getStringExtra("dashboard_state"));
    }

    @Test
    public void companyDashboardSaysTheStatusInItsOwnWords() throws Exception {
        DashboardContainerFragment startup = dashboard("https://www.linkedin.com/in/ana-lima");
        tab(startup, "suggested_matches", "Northwind Capital");
        ListView inProcess = tab(startup, "in_process", "Petrova Advisory");
        // The company side words the in-process sub-states differently from the advisor side, with
        // one string per row state.
        assertEquals(startup.getString(R.string.sub_state_offer_received), text(inProcess.getChildAt(0), R.id.tvStatus));
        assertEquals(startup.getString(R.string.sub_state_startup_proposal_received), text(inProcess.getChildAt(1), R.id.tvStatus));
    }

    private static DetailInsightsActivityFragment detail(AdvisorStartup entry, boolean insightMode, String selection) {
        return start(DetailInsightsActivityFragment.class, new Intent().putExtra("InsightObject", entry)
                .putExtra("insight_mode", insightMode).putExtra("my_profile_mode", false).putExtra("spinner_selection", selection));
    }

    private static AdvisorStartup firstStartup() throws Exception {
        // The entry is taken from the intent that the first Startups row starts, so the detail
        // gets the object as the list passes it on.
        BaseNavigationActivity base = signIn("https://www.linkedin.com/in/pia-berg");
        ProgramDirectoryDashboardListFragment directory = directory(base);
        ListView list = select((Spinner) directory.getView().findViewById(R.id.spType), 0, directory.getListView(), "Lima Labs");
        list.performItemClick(list.getChildAt(0), 0, 0);
        return (AdvisorStartup) shadowOf(base).getNextStartedActivity().getSerializableExtra("InsightObject");
    }

    private static void click(DetailInsightsActivityFragment detail, int id, final String answer) throws Exception {
        // Clearing the dialog record first keeps an earlier dialog with the same message from
        // ending the wait at once.
        ShadowAlertDialog.reset();
        // performClick runs the listener even on a hidden view, so this check is what proves the
        // member could tap the button.
        assertTrue(detail.findViewById(id).isShown());
        detail.findViewById(id).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(answer);
            }
        });
    }

    @Test
    public void insightDetailShowsTheEntryAndOpensItsFeaturedLinks() throws Exception {
        DetailInsightsActivityFragment detail = detail(firstStartup(), true, "Startups");
        assertEquals("Lima Labs", text(detail.getWindow().getDecorView(), R.id.tvName));
        String details = text(detail.getWindow().getDecorView(), R.id.tvDetails);
        // The details block joins labelled lines with newlines; passing the text as the message
        // prints it in full when a check fails.
        assertTrue(details, details.contains("Location: London\nWebsite: https://limalabs.example\nDescription: Payment tools for small shops."));
        assertTrue(details, details.contains("Sectors: Fintech\nNeeds: Fundraising\nRegions: Europe\nTeam lead: Ana Lima, CEO"));

        detail.findViewById(R.id.btnFeaturedLinks).performClick();
        DetailInsightsDigitalInitProfActivityFragment links = next(detail);
        ListView list = rows((ListView) links.findViewById(R.id.lvDigitalInitProf));
        assertEquals("Open payments API", text(list.getChildAt(0), R.id.tvTitle));
        // The website icon on a featured link opens the link's address with a view intent.
        list.getChildAt(0).findViewById(R.id.ivWebsite).performClick();
        Intent site = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://limalabs.example/api", site.getDataString());
    }

    @Test
    public void directoryEntryRequestsAnIntroduction() throws Exception {
        DetailInsightsActivityFragment detail = detail(firstStartup(), true, "Startups");
        // In insight mode from the directory there is no offer button, and an empty introduction
        // message is refused with nothing sent.
        assertFalse(detail.findViewById(R.id.btnOffer).isShown());
        detail.findViewById(R.id.btnIntroduction).performClick();
        assertEquals("Please write a message for the introduction.", dialogMessage());
        assertTrue(server.requests.isEmpty());

        ((EditText) detail.findViewById(R.id.etMessage)).setText("I would like to meet the founders.");
        click(detail, R.id.btnIntroduction, "success");
        // The whole request list is compared as text, which proves exactly one request with these
        // fields was sent.
        assertEquals("[{member_id=106, company_id=301, type=Startups, message=I would like to meet the founders., path=introduction}]",
                server.requests.toString());
    }

    private static int status(int negotiation) {
        // Negotiation ids serve as 1-based positions in the negotiations array, so id 1 reads
        // element 0.
        return server.data.getAsJsonArray("negotiations").get(negotiation - 1).getAsJsonObject().get("id_status").getAsInt();
    }

    private static DetailInsightsActivityFragment asMember(int memberType, AdvisorStartup entry) {
        // The stored major member type decides which side's buttons the detail shows.
        prefs().edit().putInt("major_h2_MemberType", memberType).commit();
        // The entry keeps the status it was read with; copying in the server's current status lets
        // the new screen see the last step.
        entry.getNegotiation().setId_status(status(entry.getNegotiation().getId()));
        return detail(entry, false, null);
    }

    @Test
    public void advisorAndStartupTakeANegotiationFromOfferToProposal() throws Exception {
        DashboardContainerFragment advisorDashboard = dashboard("https://www.linkedin.com/in/chen-wei");
        AdvisorStartup entry = entry(tab(advisorDashboard, "startups", "Lima Labs"), 0);

        // Before any offer, the startup side has no accept button; after the offer, the advisor
        // side no longer shows the offer button.
        DetailInsightsActivityFragment startupView = asMember(Constants.STARTUP_TYPE, entry);
        assertFalse(startupView.findViewById(R.id.btnAccept).isShown());
        click(asMember(Constants.ADVISOR_TYPE, entry), R.id.btnOffer, "success");
        assertEquals(Constants.OFFER_SENT, status(1));

        assertFalse(asMember(Constants.ADVISOR_TYPE, entry).findViewById(R.id.btnOffer).isShown());
        click(asMember(Constants.STARTUP_TYPE, entry), R.id.btnAccept, "success");
        assertEquals(Constants.OFFER_ACCEPTED, status(1));

        DetailInsightsActivityFragment advisor = asMember(Constants.ADVISOR_TYPE, entry);
        // A proposal with empty fields gets the missing-title answer; the four fields are then
        // filled in order before it is sent again.
        click(advisor, R.id.btnProposal, "Missing title.");
        int[] fields = {R.id.etTitle, R.id.etDescription, R.id.etExpiration, R.id.etMonetaryOffer};
        String[] values = {"Pricing plan", "Three sessions", "2027-01-31", "900"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) advisor.findViewById(fields[i])).setText(values[i]);
        }
        click(advisor, R.id.btnProposal, "success");
        assertEquals(Constants.ENGAGEMENT_PROPOSAL_SENT, status(1));

        JsonObject sent = server.data.getAsJsonArray("negotiations").get(0).getAsJsonObject();
        // The entry takes the server's stored negotiation, which now carries the proposal text
        // that the startup side shows.
        DetailInsightsActivityFragment startup = asMember(Constants.STARTUP_TYPE, firstDashboardEntryAfterProposal(sent, entry));
        assertTrue(text(startup.getWindow().getDecorView(), R.id.tvProposal).startsWith("Engagement proposal: Pricing plan"));
        click(startup, R.id.btnReject, "success");
        assertEquals(Constants.ENGAGEMENT_PROPOSAL_REJECTED, status(1));
    }

    /**
     * The entry as the dashboard hands it on once the proposal is sent: with the proposal.
     */
    private static AdvisorStartup firstDashboardEntryAfterProposal(JsonObject negotiation, AdvisorStartup entry) {
        // Gson builds the negotiation bean from the stored JSON, and the entry passed in is
        // changed and returned.
        entry.setNegotiation(new com.google.gson.Gson().fromJson(negotiation, com.h2.android.bean.Negotiation.class));
        return entry;
    }
}
