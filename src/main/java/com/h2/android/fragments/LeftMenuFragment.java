/*
 * Builds the left navigation drawer for the logged-in user and swaps the main content area to
 * match the row tapped. onCreateView reads the stored role list and registration flags from the
 * preferences file. setRoleMode then picks member/advisor mode (setDrawerOptionsByRole) or company
 * mode (setCompanyMode). Both record the chosen role under major_h2_MemberType, show or hide
 * drawer sections and place a first list fragment in content_frame. Row clicks go through
 * fragmentSelector, which builds the matching fragment, logs out, or starts GetMyProfile, whose
 * background call reads major_h2_MemberType to pick the profile type.
 */
package com.h2.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h2.android.activities.BaseNavigationActivity;
import com.h2.android.activities.Login;
import com.h2.android.application.H2Application;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.Role;
import com.h2.android.util.Constants;

import java.util.List;

public class LeftMenuFragment extends Fragment {

    public interface OnLeftMenuInteractionListener {
    }

    // The current text view for the drawer
    private TextView tvChapters;
    private TextView tvNews;
    private TextView tvSearch;
    private TextView tvAdvisorDashboard;
    private TextView tvProgramDirectory;
    private TextView tvConnect;
    private TextView tvProfile;
    private TextView tvLogout;
    private TextView tvAdvisorView;
    private TextView tvCompanyView;
    private TextView tvMemberView;
    private LinearLayout lyDoubleRole;

    private LinearLayout lnChapters;
    private LinearLayout lnSearch;

    private SharedPreferences settings;
    /**
     * Name of the preferences file, not a key; every read and write in this class goes to this one
     * file.
     */
    private String PREFS_LOGGED_INURL = "linkedinPubUrlLogged";

    private LinearLayout lyH2MemberSection;
    private LinearLayout lyAdvisorSection;
    /**
     * Assigned only in setDrawerOptionsByRole and setCompanyMode, then used by fragmentSelector
     * for its transactions.
     */
    private FragmentManager fragmentManager;
    /**
     * Fragment that the next content_frame replacement shows; set by the mode methods and by
     * fragmentSelector cases 1 to 5, and reused as it stands when a later path leaves it
     * unchanged.
     */
    private SherlockListFragment listFragment;
    /**
     * Parsed from the JSON list stored under h2_MemberType; each Role's id is compared with the
     * Constants role types.
     */
    private List<Role> roles;

    /**
     * Can only become true when isRegistered is 1, since isDoubleRole() is called from nowhere
     * else.
     */
    private Boolean isDoubleRole = false;
    private ProgressDialog progressBar;
    /**
     * Static, so it is shared by every instance; set in onActivityCreated, which runs after
     * onCreateView, and read by GetMyProfile in the background.
     */
    private static H2Application app;
    Boolean isPrimaryContact;
    /**
     * Only the stored value 1 counts as registered; any other value, including the default 0,
     * leads to company mode.
     */
    int isRegistered = 0;

    public LeftMenuFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ((H2Application) this.getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_leftmenu, container, false);

        tvChapters = (TextView) view.findViewById(R.id.tvChapters);
        lnChapters = (LinearLayout) view.findViewById(R.id.leftmenu_action_chapters);
        tvNews = (TextView) view.findViewById(R.id.leftmenu_action_news);
        tvSearch = (TextView) view.findViewById(R.id.tvSearch);
        lnSearch = (LinearLayout) view.findViewById(R.id.leftmenu_action_search);
        tvConnect = (TextView) view.findViewById(R.id.leftmenu_action_connect);
        tvProgramDirectory = (TextView) view.findViewById(R.id.leftmenu_action_directory);
        tvAdvisorDashboard = (TextView) view.findViewById(R.id.leftmenu_action_dashboard_adv);

        lyH2MemberSection = (LinearLayout) view.findViewById(R.id.ly_h2_member_section);
        lyAdvisorSection = (LinearLayout) view.findViewById(R.id.ly_advisor_section);

        tvMemberView = (TextView) view.findViewById(R.id.tvMemberView);
        lyDoubleRole = (LinearLayout) view.findViewById(R.id.ly_double_role);
        tvAdvisorView = (TextView) view.findViewById(R.id.tvAdvisorView);
        tvCompanyView = (TextView) view.findViewById(R.id.tvCompanyView);

        tvProfile = (TextView) view.findViewById(R.id.leftmenu_action_profile);
        tvLogout = (TextView) view.findViewById(R.id.leftmenu_action_log_out);

        // Opened before the mode is chosen because both mode methods read and write through this
        // field.
        settings = getActivity().getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE);
        String roleString = settings.getString("h2_MemberType", "");

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Role> type, so Gson builds Role
        // objects rather than maps.
        java.lang.reflect.Type listType = new TypeToken<List<Role>>() {
        }.getType();
        roles = gson.fromJson(roleString, listType);

        // Defaults to true, so when the key is absent a startup user keeps the dashboard row in
        // company mode.
        isPrimaryContact = settings.getBoolean("loggedInsigth_isPrimaryContact", true);

        isRegistered = settings.getInt("isRegistered", 0);
        // Example: isRegistered 1 with a list holding a startup role gives isDoubleRole true;
        // isRegistered 0 skips the role scan entirely.
        if (isRegistered == 1) {

            isDoubleRole();
        } else {
            isDoubleRole = false;
        }

        // Must run before the listeners below are attached, because it assigns fragmentManager,
        // which fragmentSelector needs.
        setRoleMode();

        // Shared by every drawer row; the switch maps the clicked view id to a fragmentSelector
        // position. Profile and log-out leave the bold row as it is, since neither replaces the
        // content list.
        View.OnClickListener menuClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.leftmenu_action_log_out:
                        fragmentSelector(7);
                        break;
                    case R.id.leftmenu_action_profile:
                        fragmentSelector(8);
                        break;
                    case R.id.leftmenu_action_chapters:
                        setBoldTextToSelectedRow(tvChapters);
                        fragmentSelector(1);
                        break;
                    case R.id.leftmenu_action_news:
                        setBoldTextToSelectedRow(tvNews);
                        fragmentSelector(2);
                        break;
                    case R.id.leftmenu_action_search:
                        setBoldTextToSelectedRow(tvSearch);
                        fragmentSelector(3);
                        break;
                    case R.id.leftmenu_action_connect:
                        setBoldTextToSelectedRow(tvConnect);
                        fragmentSelector(4);
                        break;
                    case R.id.leftmenu_action_directory:
                        setBoldTextToSelectedRow(tvProgramDirectory);
                        fragmentSelector(5);
                        break;
                    case R.id.leftmenu_action_dashboard_adv:
                        setBoldTextToSelectedRow(tvAdvisorDashboard);
                        fragmentSelector(6);
                        break;

                }
            }

        };

        // Both role toggles rebuild member or advisor mode; which of the two is visible is decided
        // in setColorRoleMode.
        tvAdvisorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDrawerOptionsByRole();
            }
        });

        tvMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDrawerOptionsByRole();
            }
        });

        // Switches to company mode from the drawer, deriving the company role again from the
        // stored role list.
        tvCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCompanyMode();
            }
        });


        // Handle navigation view item clicks here.
        lnChapters.setOnClickListener(menuClickListener);
        tvNews.setOnClickListener(menuClickListener);
        lnSearch.setOnClickListener(menuClickListener);
        tvConnect.setOnClickListener(menuClickListener);
        tvProgramDirectory.setOnClickListener(menuClickListener);
        tvAdvisorDashboard.setOnClickListener(menuClickListener);
        tvProfile.setOnClickListener(menuClickListener);
        tvLogout.setOnClickListener(menuClickListener);

        return view;
    }

    /**
     * Resets the six navigation rows to normal weight and then bolds the given one, so a single
     * row among them looks selected.
     */
    private void setBoldTextToSelectedRow(TextView tv) {
        tvChapters.setTypeface(null, Typeface.NORMAL);
        tvNews.setTypeface(null, Typeface.NORMAL);
        tvSearch.setTypeface(null, Typeface.NORMAL);
        tvConnect.setTypeface(null, Typeface.NORMAL);
        tvProgramDirectory.setTypeface(null, Typeface.NORMAL);
        tvAdvisorDashboard.setTypeface(null, Typeface.NORMAL);
        tv.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Positions 1 to 5 only set listFragment and rely on the shared replacement at the end; 6
     * replaces content_frame itself without a tag; 7 and 8 leave the content alone.
     */
    private void fragmentSelector(int position) {

        ((BaseNavigationActivity) getActivity()).hideLeftMenu();

        Boolean isFromMainActivity = true;

        switch (position) {
            case 1:
                GlobalChaptersListFragment globalChaptersListFragment = new GlobalChaptersListFragment();
                Bundle globalArgs = new Bundle();
                globalArgs.putBoolean("fromMenu", true);
                globalChaptersListFragment.setArguments(globalArgs);

                listFragment = globalChaptersListFragment;
                break;
            case 2:
                listFragment = new NetworkNewsListFragment();
                break;
            case 3:
                // Search (3) and connect (4) use the same fragment class, told apart only by
                // setSearchMode.
                MemberSearchConnectListFragment memberSearchConnectListFragment = new MemberSearchConnectListFragment().create();
                memberSearchConnectListFragment.setSearchMode(true);
                listFragment = memberSearchConnectListFragment;
                break;
            case 4:
                MemberSearchConnectListFragment connectListFragment = new MemberSearchConnectListFragment().create();
                connectListFragment.setSearchMode(false);
                listFragment = connectListFragment;
                break;
            case 5:
                listFragment = ProgramDirectoryDashboardListFragment.create(isFromMainActivity);
                break;
            case 6:
                DashboardContainerFragment dashboardContainerFragment = new DashboardContainerFragment();
                // The dashboard is committed here and not in the shared step below, which handles
                // only positions under 6.
                fragmentManager.beginTransaction().replace(R.id.content_frame, dashboardContainerFragment).commit();
                break;
            case 7:
                // Removes the login keys, then starts Login and finishes this activity so it is
                // not left on the back stack. Keys not removed here, such as major_h2_MemberType
                // and isRegistered, stay in the preferences file.
                settings = getActivity().getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("in_PubUrlLogged");
                editor.remove("h2_IDMemberLogged");
                editor.remove("h2_MemberType");
                editor.remove("loggedInsigth_ID");
                editor.remove("loggedInsigth_isPrimaryContact");
                editor.commit();
                startActivity(new Intent().setClass(getActivity(), Login.class));
                getActivity().finish();
                break;
            case 8:
                // Cancelable, so the user can close it while GetMyProfile runs; onPostExecute
                // dismisses it only if it is still showing.
                progressBar = new ProgressDialog(getActivity());
                progressBar.setMessage("Loading my profile...");
                progressBar.setCancelable(true);
                progressBar.show();
                GetMyProfile getMyProfile = new GetMyProfile();
                getMyProfile.execute();
        }

        // Each list fragment is tagged with its position. Example: tapping News twice commits tag
        // "2" the first time; the second tap finds tag "2" visible and commits nothing, discarding
        // the new NetworkNewsListFragment. Company mode tags its directory list "5", so tapping
        // the directory row right after it also commits nothing.
        if (position < 6) {

            Fragment fragment = getFragmentManager().findFragmentByTag(String.valueOf(position));

            if (fragment == null || !fragment.isVisible()) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment, String.valueOf(position)).commit();
            }

        }

    }

    /**
     * Sets isDoubleRole to true and stops at the first role with a startup, corporate or partner
     * id; each role scanned before that leaves it false. With an empty list the loop doesn't run
     * and the field keeps its previous value.
     */
    private void isDoubleRole() {
        for (int i = 0; i < roles.size(); i++) {
            Role role = roles.get(i);
            if (role.getId() == Constants.STARTUP_TYPE || role.getId() == Constants.CORPORATE_TYPE || role.getId() == Constants.PARTNER_TYPE) {
                isDoubleRole = true;
                break;
            } else {
                isDoubleRole = false;
            }
        }
    }

    /**
     * Because isDoubleRole is only ever true for registered users, both first branches lead to the
     * same call: registered users get member or advisor mode, everyone else company mode.
     */
    private void setRoleMode() {

        if (isDoubleRole) {
            setDrawerOptionsByRole();
        } else if (isRegistered == 1) {
            setDrawerOptionsByRole();
        } else {
            setCompanyMode();
        }
    }

    /**
     * advisorMode picks which toggle is visible (advisor or member); memberMode picks the
     * highlighted side: the shown toggle blue and underlined with the company toggle black, or the
     * reverse. Example: (true, false) shows the advisor toggle in black and the company toggle
     * blue and underlined. Each new flag value is built from tvAdvisorView's current paint flags
     * with the underline bit set or cleared.
     */
    private void setColorRoleMode(Boolean advisorMode, Boolean memberMode) {

        if (advisorMode) {
            tvAdvisorView.setVisibility(View.VISIBLE);
            tvMemberView.setVisibility(View.GONE);
            if (memberMode) {
                tvAdvisorView.setTextColor(getResources().getColor(R.color.blue));
                tvAdvisorView.setPaintFlags(tvAdvisorView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvCompanyView.setTextColor(getResources().getColor(R.color.black));
                tvCompanyView.setPaintFlags(tvAdvisorView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            } else {
                tvAdvisorView.setTextColor(getResources().getColor(R.color.black));
                tvAdvisorView.setPaintFlags(tvAdvisorView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                tvCompanyView.setTextColor(getResources().getColor(R.color.blue));
                tvCompanyView.setPaintFlags(tvAdvisorView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }
        } else {
            tvAdvisorView.setVisibility(View.GONE);
            tvMemberView.setVisibility(View.VISIBLE);
            if (memberMode) {
                tvMemberView.setTextColor(getResources().getColor(R.color.blue));
                tvMemberView.setPaintFlags(tvAdvisorView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvCompanyView.setTextColor(getResources().getColor(R.color.black));
                tvCompanyView.setPaintFlags(tvAdvisorView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

            } else {
                tvMemberView.setTextColor(getResources().getColor(R.color.black));
                tvMemberView.setPaintFlags(tvAdvisorView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                tvCompanyView.setTextColor(getResources().getColor(R.color.blue));
                tvCompanyView.setPaintFlags(tvAdvisorView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    /**
     * Starts from the authenticated member type and switches to the advisor type if any role has
     * the advisor id; the same value is stored under major_h2_MemberType, which setCompanyMode and
     * GetMyProfile read later.
     */
    private void setDrawerOptionsByRole() {

        int relatedRole = Constants.AUTHENTICATED_H2_MEMBER_TYPE;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("major_h2_MemberType", Constants.AUTHENTICATED_H2_MEMBER_TYPE);
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).getId() == Constants.ADVISOR_TYPE) {
                relatedRole = Constants.ADVISOR_TYPE;
                editor.putInt("major_h2_MemberType", Constants.ADVISOR_TYPE);
            }
        }

        switch (relatedRole) {
            case Constants.AUTHENTICATED_H2_MEMBER_TYPE:
                tvAdvisorView.setVisibility(View.GONE);
                tvMemberView.setVisibility(View.VISIBLE);
                listFragment = new GlobalChaptersListFragment();
                lyH2MemberSection.setVisibility(View.VISIBLE);
                lyAdvisorSection.setVisibility(View.GONE);
                setBoldTextToSelectedRow(tvChapters);
                setColorRoleMode(false, true);
                break;
            case Constants.ADVISOR_TYPE:
                // loggedInsigth_ID is overwritten with logged_ADVISOR_ID, or an empty string if
                // that key is absent; member mode leaves it untouched.
                editor.putString("loggedInsigth_ID", settings.getString("logged_ADVISOR_ID", ""));
                tvAdvisorView.setVisibility(View.VISIBLE);
                tvMemberView.setVisibility(View.GONE);
                listFragment = new GlobalChaptersListFragment();
                lyH2MemberSection.setVisibility(View.VISIBLE);
                lyAdvisorSection.setVisibility(View.GONE);
                tvAdvisorDashboard.setVisibility(View.VISIBLE);
                setBoldTextToSelectedRow(tvChapters);
                setColorRoleMode(true, true);
                break;
        }

        // commit() saves synchronously, so the stored role type is already written when the
        // replacement below is committed.
        editor.commit();

        fragmentManager = getActivity().getSupportFragmentManager();
        // Replaced without a tag, so a later tap on Chapters (tag "1") does not find it and
        // replaces it again.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, listFragment).commit();

    }

    /**
     * Highlights the company toggle, then derives the company role from the list. The visible
     * toggle follows the type stored before this call: advisor shows the advisor toggle, any other
     * value (0 when never written) shows the member toggle.
     */
    private void setCompanyMode() {

        if (settings.getInt("major_h2_MemberType", 0) == Constants.ADVISOR_TYPE) {
            setColorRoleMode(true, false);
        } else {
            setColorRoleMode(false, false);
        }

        // relatedRole starts as the stored type and is written back unchanged, so it is kept when
        // no company role is found.
        int relatedRole = settings.getInt("major_h2_MemberType", 0);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("major_h2_MemberType", relatedRole);

        // Each matching role overwrites the previous one, so the last company role in the list
        // wins. Example: roles [startup, partner] end with PARTNER_TYPE stored.
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).getId() == Constants.STARTUP_TYPE) {
                relatedRole = Constants.STARTUP_TYPE;
                editor.putInt("major_h2_MemberType", Constants.STARTUP_TYPE);
            } else if (roles.get(i).getId() == Constants.CORPORATE_TYPE) {
                relatedRole = Constants.CORPORATE_TYPE;
                editor.putInt("major_h2_MemberType", Constants.CORPORATE_TYPE);
            } else if (roles.get(i).getId() == Constants.PARTNER_TYPE) {
                relatedRole = Constants.PARTNER_TYPE;
                editor.putInt("major_h2_MemberType", Constants.PARTNER_TYPE);
            }

        }

        // If no role has id 7, 8 or 9, neither case runs and listFragment keeps whatever it held
        // before. With nothing held, the content frame is left as it is.
        switch (relatedRole) {
            case Constants.STARTUP_TYPE:
                editor.putString("loggedInsigth_ID", settings.getString("logged_COMPANY_ID", ""));
                listFragment = ProgramDirectoryDashboardListFragment.create(true);
                lyH2MemberSection.setVisibility(View.GONE);
                lyAdvisorSection.setVisibility(View.GONE);
                if (!isPrimaryContact) {
                    tvAdvisorDashboard.setVisibility(View.GONE);
                }
                setBoldTextToSelectedRow(tvProgramDirectory);
                break;
            case Constants.CORPORATE_TYPE:
            case Constants.PARTNER_TYPE:
                editor.putString("loggedInsigth_ID", settings.getString("logged_COMPANY_ID", ""));
                listFragment = ProgramDirectoryDashboardListFragment.create(true);
                lyH2MemberSection.setVisibility(View.GONE);
                lyAdvisorSection.setVisibility(View.GONE);
                // Corporate and partner users never see the dashboard row, whatever
                // isPrimaryContact holds.
                tvAdvisorDashboard.setVisibility(View.GONE);
                setBoldTextToSelectedRow(tvProgramDirectory);
                break;
        }

        editor.commit();

        fragmentManager = getActivity().getSupportFragmentManager();
        if (listFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment, String.valueOf(5)).commit();
        }
    }

    /**
     * Loads the user's own profile off the UI thread and opens it in
     * DetailInsightsActivityFragment; it is started only from fragmentSelector position 8, which
     * shows progressBar first.
     */
    private class GetMyProfile extends AsyncTask<Object, Void, AdvisorStartup> {


        @Override
        protected AdvisorStartup doInBackground(Object... params) {

            // Reads through the application context held in app rather than getActivity(), and
            // reassigns the shared settings field to the same file.
            settings = app.getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE);
            // The member id is stored as a string; parseInt throws NumberFormatException if it is
            // absent (default empty string) or not numeric.
            Integer h2_idMemberLogged = Integer.parseInt(settings.getString("h2_IDMemberLogged", ""));
            // The type saved by the last mode method to run; 0 if the key has never been written.
            int userType = settings.getInt("major_h2_MemberType", 0);

            return app.getMyProfile(app, userType, h2_idMemberLogged);
        }

        @Override
        protected void onPostExecute(AdvisorStartup result) {
            // On a null result nothing is opened and the progress dialog stays up until the user
            // cancels it. Once this fragment has left its activity, nothing is opened either.
            if (result != null && isAdded()) {
                // Opens the profile screen in own-profile mode: insight_mode false,
                // my_profile_mode true, with the result passed as InsightObject.
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailInsightsActivityFragment.class);
                intent.putExtra("InsightObject", result);
                intent.putExtra("insight_mode", false);
                intent.putExtra("my_profile_mode", true);

                // Checked because the dialog is cancelable and may already be gone.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                startActivity(intent);
            }


        }

    }
}
