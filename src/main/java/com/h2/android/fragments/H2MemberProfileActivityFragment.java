/*
 * Shows one member's profile from a Parcelable Member and a company string passed in the launching
 * intent. The position and picture come from the application's stored data keyed by the LinkedIn
 * profile, with the member's job as the fallback for the position. After the header views are
 * filled, an AsyncTask fetches areas of expertise through the application, and processTaskResults
 * sorts them into four fixed groups for an expandable list. The member, context, application and
 * group lists are static fields, so the static getAOE relies on onCreate having set them.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bumptech.glide.Glide;
import com.h2.android.application.H2Application;
import com.h2.android.bean.Member;
import com.h2.android.bean.UserOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H2MemberProfileActivityFragment extends SherlockFragmentActivity {
    private ImageView ivMember;
    private LinearLayout lnLoader;
    private static H2Application app;
    private TextView tvName, tvCompany, tvEmail, tvPosition, tvChapter;
    private ImageView ivLinkedin;
    /**
     * Static so the static getAOE can read it; each onCreate that finds extras overwrites it.
     */
    private static Member oMember;
    private static Context context;
    private ExpandableListView expListView;
    private Map<String, String> memberData;
    private ProgressBar pbLoading;
    private static List<UserOptions> sectors;
    private static List<UserOptions> productSide;
    private static List<UserOptions> businessSide;
    private static List<UserOptions> countries;
    /**
     * Chapter and position default to empty strings so Html.fromHtml still gets text when nothing
     * is found; memberCompany comes only from the extras.
     */
    private String memberChapter = "", memberCompany, memberPosition = "";
    private List<String> listDataHeader;
    private HashMap<String, List<UserOptions>> listDataChild;
    private final String TAG = "H2MemberProfile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_h2_member_profile);
        app = (H2Application) getApplication();
        context = app.getApplicationContext();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Member Profile");

        ivMember = (ImageView) findViewById(R.id.ivMember);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            oMember = extras.getParcelable("H2Member");
            memberCompany = extras.getString("H2MemberCompany");
            // The lookup is keyed by the LinkedIn profile URL; a null result sends the code to the
            // job fallback and skips loading the picture.
            memberData = app.getMembersPicturesAndPositions(getApplicationContext(), oMember.getLinkedinProfile());
            if (oMember.getChapterName() != null) {
                // Avoids a doubled prefix: a chapter name already containing "H2" anywhere is
                // kept, while "X" becomes "H2 X".
                if (oMember.getChapterName().contains("H2")) {
                    memberChapter = oMember.getChapterName();
                } else {
                    memberChapter = "H2 " + oMember.getChapterName();
                }
            }
            if (memberData != null) {
                memberPosition = memberData.get("headline");
                // Keeps only the text before the first " at ": "A at B at C" becomes "A".
                if (memberPosition.indexOf(" at ") != -1) {
                    memberPosition = memberPosition.substring(0, memberPosition.indexOf(" at "));
                }
                Log.e("ImageUrl","onCreate:" + memberData.get("image_url"));
                // The same drawable serves as placeholder while loading and as fallback on error.
                Glide.with(getApplicationContext()).load(memberData.get("image_url")).error(R.drawable.member_unk).placeholder(R.drawable.member_unk).dontTransform().dontAnimate().fitCenter().into(ivMember);
            } else {
                if(oMember.getJob()!= null) {
                    memberPosition = oMember.getJob().getPosition();
                }
            }
        }
        tvName = (TextView) findViewById(R.id.tvName);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        ivLinkedin = (ImageView) findViewById(R.id.ivLinkedin);
        tvChapter = (TextView) findViewById(R.id.tvH2Chapter);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        lnLoader = (LinearLayout) findViewById(R.id.lnLoader);
        expListView = (ExpandableListView) findViewById(android.R.id.list);
        // The loader stays visible and the list hidden until processTaskResults runs.
        lnLoader.setVisibility(View.VISIBLE);
        expListView.setVisibility(View.GONE);

        // Text fields go through Html.fromHtml so entities and tags in the stored values render as
        // text.
        tvName.setText(Html.fromHtml(oMember.getName()));
        tvCompany.setText(Html.fromHtml(memberCompany));
        tvEmail.setText(Html.fromHtml(oMember.getMail()));
        tvPosition.setText(Html.fromHtml(memberPosition));
        ivLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(oMember.getLinkedinProfile()));
                startActivity(intent);
            }
        });
        tvChapter.setText(Html.fromHtml(memberChapter));
        new GetAreasOfExpertise().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class GetAreasOfExpertise extends AsyncTask<Void, Void, List<UserOptions>> {
        protected void onPreExecute() {
        }

        protected List<UserOptions> doInBackground(Void... unused) {
            return getAOE();
        }

        protected void onPostExecute(List<UserOptions> result) {
            processTaskResults(result);
        }
    }

    /**
     * Returns null on any exception, which processTaskResults shows as an empty list.
     */
    private static List<UserOptions> getAOE() {
        List<UserOptions> aoe = null;
        try {
            aoe = app.getAreasOfExpertise(context, oMember.getLinkedinProfile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aoe;
    }

    /**
     * A null result just hides the loader; the list then has no adapter.
     */
    private void processTaskResults(List<UserOptions> result) {

        if (result == null) {
            lnLoader.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        } else {
            // Header order is fixed, and indices 0 to 3 are used below as map keys in the same
            // order.
            listDataHeader = new ArrayList<String>();
            listDataChild = new HashMap<String, List<UserOptions>>();

            // Adding group headers
            listDataHeader.add(getResources().getString(R.string.member_sectors));
            listDataHeader.add(getResources().getString(R.string.member_product));
            listDataHeader.add(getResources().getString(R.string.member_business));
            listDataHeader.add(getResources().getString(R.string.member_countries));

            sectors = new ArrayList<UserOptions>();
            productSide = new ArrayList<UserOptions>();
            businessSide = new ArrayList<UserOptions>();
            countries = new ArrayList<UserOptions>();
            // Matching is case-insensitive on the category name, for example "Sector" goes to
            // sectors; options with any other category are dropped.
            for (UserOptions options : result) {
                if (options.getCategoryName().toLowerCase().equals("sector")) {
                    sectors.add(options);
                } else if (options.getCategoryName().toLowerCase().equals("competencies_ps")) {
                    productSide.add(options);
                } else if (options.getCategoryName().toLowerCase().equals("competencies_bs")) {
                    businessSide.add(options);
                } else if (options.getCategoryName().toLowerCase().equals("countries")) {
                    countries.add(options);
                }
            }

            listDataChild.put(listDataHeader.get(0), sectors);
            listDataChild.put(listDataHeader.get(1), productSide);
            listDataChild.put(listDataHeader.get(2), businessSide);
            listDataChild.put(listDataHeader.get(3), countries);
            AreasOfExpertiseAdapter areasOfExpertiseAdapter = new AreasOfExpertiseAdapter(
                    context, listDataHeader, listDataChild);
            // setting list adapter
            expListView.setAdapter(areasOfExpertiseAdapter);
            areasOfExpertiseAdapter.notifyDataSetChanged();
            lnLoader.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it holds its own references to the headers and groups passed in rather than
     * reading the activity's fields.
     */
    private static class AreasOfExpertiseAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = null;
        private List<String> listDataHeader;
        private HashMap<String, List<UserOptions>> listDataChild;

        private class ViewHolder {
            TextView txtListChild;
        }

        public AreasOfExpertiseAdapter(Context context, List<String> listDataHeader,
                                       HashMap<String, List<UserOptions>> listDataChild) {
            super();
            this.listDataHeader = listDataHeader;
            this.listDataChild = listDataChild;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the group by its header string, then takes the child by index within that
            // group's list.
            return listDataChild.get(listDataHeader.get(groupPosition)).get(
                    childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            UserOptions aTypeChild = (UserOptions) getChild(groupPosition, childPosition);
            View itemView = null;
            ViewHolder holder;

            if (convertView == null) {
                itemView = inflater.inflate(R.layout.row_areas_of_expertise, null);
                holder = new ViewHolder();
                holder.txtListChild = (TextView) itemView.findViewById(R.id.tvArea);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }
            holder.txtListChild.setText(aTypeChild.getText());
            return itemView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listDataChild.get(listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            View itemView = null;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.listgroup, null);
            } else {
                itemView = convertView;
            }
            TextView lblListHeader = (TextView) itemView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle);
            // The header text size is set on every bind, so recycled group views keep the same
            // size.
            lblListHeader.setTextSize(15);
            return itemView;
        }
    }
}
