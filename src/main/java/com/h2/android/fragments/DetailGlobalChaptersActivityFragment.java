/*
 * Shows one global chapter built from intent extras: its title, last forum date and topic, its
 * leads, the forum date and time, and its co-chairs. A menu action opens the chapter's member
 * list. Lead and co-chair extras are strings that hold a name, a bracketed LinkedIn URL and a
 * role. onCreate splits them on the brackets, turning leads into TeamLead objects and co-chairs
 * into display text plus a parallel URL list. Tapping a row splits the shown text again on " - "
 * and "@" to get a name and company, then opens a profile screen; leads who are not known members
 * open a LinkedIn screen instead.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.h2.android.application.H2Application;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.LastMemberForum;
import com.h2.android.bean.Member;
import com.h2.android.bean.TeamLead;
import com.h2.android.util.StringDateShorter;

import java.util.ArrayList;
import java.util.List;

public class DetailGlobalChaptersActivityFragment extends SherlockFragmentActivity {

	private GlobalChapter oGlobalChapter;
	private H2Application app;
	private TextView tvTopic, tvLead, tvDate, tvMember_forum_date;
	private ListView listview, lvLeads;
	private CoChairArrayAdapter adapter;
	private LeadsArrayAdapter leadsAdapter;
	private ImageButton imgArrowLead;
	
	/**
	 * Holds each co-chair's LinkedIn URL at the same index as its display text in the co-chair
	 * adapter. Both are added in the same loop pass, and empty entries are skipped for both. The
	 * click handler relies on this to look up a row's URL by position.
	 */
	List<String> linkedinUrlsCoChairs = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_detail_global_chapters);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		oGlobalChapter = new GlobalChapter();
		app = (H2Application) getApplication();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			oGlobalChapter.setId(extras.getInt("gc_id"));
			oGlobalChapter.setTitle(extras.getString("gc_title"));
			oGlobalChapter.setCaseStudy(extras.getString("gc_caseStudy"));
			oGlobalChapter.setLastMemberForum((LastMemberForum)(extras.getSerializable("gc_lastMemFor")));
			oGlobalChapter.setLeadMember(extras.getStringArrayList("gc_leadMem"));
			oGlobalChapter.setCoChairs(extras.getStringArrayList("gc_coChairs"));
			// These members are later searched by LinkedIn URL for co-chair clicks and forwarded
			// whole to the members screen.
			ArrayList<Member> mGlobalList = extras.getParcelableArrayList("global_chapter_members");
			oGlobalChapter.setMembers(mGlobalList);
		}

		if (oGlobalChapter != null) {
			
			setTitle("H2 " + oGlobalChapter.getTitle());
			
			//Setting MemberForum Date
			tvMember_forum_date =  (TextView) findViewById(R.id.tvMember_forum_date);
			tvMember_forum_date.setText(oGlobalChapter.getLastMemberForum().getFormat1());
			
			//Setting MemberForum Topic
			tvTopic = (TextView) findViewById(R.id.tvTopic);
			// The case study is trimmed and rendered as HTML, so any markup in it shows as
			// formatting.
			tvTopic.setText(Html.fromHtml(oGlobalChapter.getCaseStudy().trim()));
			
			//Setting Leads Layout
			
			lvLeads = (ListView) findViewById(R.id.lvLeads);
            
            if (oGlobalChapter.getLeadMember() != null) {
				
				if (oGlobalChapter.getLeadMember().size() > 0) {
					List<TeamLead> teamLeads = new ArrayList<TeamLead>();
					

					for (int i = 0; i < oGlobalChapter.getLeadMember().size(); i++) {
						
						TeamLead tmLead = new TeamLead();
						String tmlead = oGlobalChapter.getLeadMember().get(i);
						
						// Entries look like "Name [linkedinUrl] role"
						if (!tmlead.equals("")) {
							
							// Example: "Jane Doe [url] - CEO @ Acme" splits on "[" into "Jane Doe
							// " and "url] - CEO @ Acme". The second part then splits on "]" into
							// "url" and " - CEO @ Acme", giving name "Jane Doe", URL "url" and
							// role "- CEO @ Acme". An entry needs both brackets and some text
							// after "]", or indexing the split parts throws.
							String[] parsedString = tmlead.split("\\[");
							String[] parsedString2 = parsedString[1].split("\\]");
							tmLead.setName(parsedString[0].trim());
							tmLead.setLinkedinUrl(parsedString2[0]);
							tmLead.setRole(parsedString2[1].trim());
							
							teamLeads.add(tmLead);
						}
					
					}
					
					// Set only when the lead list has entries. Empty strings are skipped, so the
					// adapter can still end up empty.
					leadsAdapter = new LeadsArrayAdapter(this, R.layout.row_leads, teamLeads);					
					lvLeads.setAdapter(leadsAdapter);
				}
			
            }
            
            //Setting MemberForum Date and Time
            
            tvDate = (TextView) findViewById(R.id.tvDate);
            
            String longDate = "";
			// The second forum format is split on spaces and needs at least three parts. The first
			// part goes through StringDateShorter.shortDate, the next two are kept as they are,
			// and any further parts are dropped. An empty format leaves the date text blank.
			if (!oGlobalChapter.getLastMemberForum().getFormat2().equals("")) {
				String dateTime = oGlobalChapter.getLastMemberForum().getFormat2();
				String[] parsedString = dateTime.split(" ");
				
				longDate = StringDateShorter.shortDate(parsedString[0]) + " " + parsedString[1] + " " + parsedString[2];			
			}
			tvDate.setText(longDate);
			
			//Setting Co-Chairs Layout
			
			listview = (ListView) findViewById(R.id.lvCoChairs);
			
			if (oGlobalChapter.getCoChairs().size() > 0) {

				List<String> coChairs = new ArrayList<String>();

				for (int i = 0; i < oGlobalChapter.getCoChairs().size(); i++) {
				
					String cochair = oGlobalChapter.getCoChairs().get(i);

					if (!cochair.equals("")) {
						String[] parsedString = cochair.split("\\[");
						String[] parsedString2 = parsedString[1].split("\\]");
						
						String linkedinProfile = parsedString2[0];
						// The display text keeps the name and role together but drops the URL. For
						// example, "Jane Doe [url] - CEO @ Acme" shows as "Jane Doe  - CEO @
						// Acme", with the untrimmed name's trailing space kept.
						coChairs.add((parsedString[0] + parsedString2[1]));				
						
						
						linkedinUrlsCoChairs.add(linkedinProfile);
					}
				}

				adapter = new CoChairArrayAdapter(this, R.layout.row_co_chairs, coChairs);
				listview.setAdapter(adapter);
				
			}
			
		}
	}

	/**
	 * Returning true makes the inflated members action appear in the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.members_action, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_members:
			Intent intent = new Intent(getApplicationContext(),
					MembersActivityFragment.class);
			intent.putExtra("chapter_title", oGlobalChapter.getTitle());
			intent.putExtra("chapter_id", oGlobalChapter.getId());
			
			// Cast to ArrayList because putParcelableArrayList accepts only that type. After
			// starting the screen this case breaks to the superclass call rather than returning
			// true.
			ArrayList<Member> mSendMemberList = (ArrayList<Member>) oGlobalChapter.getMembers();
			
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("members_list", mSendMemberList);
			intent.putExtras(bundle);
			intent.putExtra("fromChapter", true);
			startActivity(intent);
			break;
		
		// Up navigation closes this screen and returns to whatever started it.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Rows are recycled through a ViewHolder stored in the view tag. getView therefore rebinds the
	 * text and click listeners on every call, not only when it inflates a row.
	 */
	private class CoChairArrayAdapter extends ArrayAdapter<String> {
		List<String> coChairs;
		private LayoutInflater inflater = null;

		class ViewHolder {
			private TextView txtTitle;
			private ImageButton imgArrowLead;
		}

		public CoChairArrayAdapter(Context context, int txtViewResourceId, List<String> objects) {
			super(context, txtViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			this.coChairs = objects;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_co_chairs, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) convertView.findViewById(R.id.tvCoChairItem);
				holder.imgArrowLead = (ImageButton) convertView.findViewById(R.id.imgArrowLead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtTitle.setText(Html.fromHtml(coChairs.get(position)));

			if (holder.txtTitle.getText().equals("")) {
				holder.txtTitle.setVisibility(View.GONE);
			}

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Entries look like "Name - Role @ Company"
					String memberStr = adapter.getItem(position);
					// The row text must contain " - ", or mInfo[1] throws. Splitting the role on
					// "@" and taking the last part gives the company: "CEO @ Acme" becomes "Acme",
					// and a role without "@" yields the whole role.
					String[] mInfo = memberStr.split(" - ");
					String userName = mInfo[0].trim();
					
					String[] mInfo2 = mInfo[1].split("@");
					int mInfo2Size = mInfo2.length;
					String userCompany = mInfo2[mInfo2Size - 1].trim();
					
					Intent intent = new Intent(getApplicationContext(), H2MemberProfileActivityFragment.class);
					// The member is found through this row's URL in the parallel list. The lookup
					// returns a blank Member when nothing matches, so mToFill is never null. Name,
					// URL and chapter are then overwritten; if a member was found, that object in
					// the chapter's own list is the one changed.
					Member mToFill =  getMemberFromGlobalList(linkedinUrlsCoChairs.get(position)); //Getting the member from the full list
					mToFill.setName(userName);
					mToFill.setLinkedinProfile(linkedinUrlsCoChairs.get(position));
					mToFill.setChapterName(oGlobalChapter.getTitle());
					intent.putExtra("H2Member", mToFill);
					intent.putExtra("H2MemberCompany", userCompany);
					intent.putExtra("H2MemberChapter", oGlobalChapter.getTitle());
					
					startActivity(intent);
				}
			};
			
			holder.txtTitle.setOnClickListener(listener);
			holder.imgArrowLead.setOnClickListener(listener);

			return convertView;
		}

	}
	
	/**
	 * Searches the list in order for the first member whose LinkedIn profile equals the given URL
	 * exactly. It needs a non-null member list and non-null profiles. A miss returns a new, empty
	 * Member rather than null, so callers can set fields on the result directly.
	 */
	private Member getMemberFromGlobalList(String linkedin) {
		Member found = null;
		
		for (int i = 0; i < oGlobalChapter.getMembers().size(); i++) {
			
			Member member = oGlobalChapter.getMembers().get(i);
			
			if (member.getLinkedinProfile().equals(linkedin)) {
				found = member;
				break;
			}
			
		}
		
		return (found !=null) ? found : new Member();
		
	}
	
	

	/**
	 * Uses the same recycling pattern as the co-chair adapter, but rows come from the TeamLead
	 * objects built in onCreate. Each row's click listener keeps its own lead.
	 */
	private class LeadsArrayAdapter extends ArrayAdapter<TeamLead> {
		List<TeamLead> leads;
		private LayoutInflater inflater = null;

		class ViewHolder {
			private TextView txtTitle;
			private ImageButton imgArrowLead;
		}

		public LeadsArrayAdapter(Context context, int txtViewResourceId, List<TeamLead> objects) {
			super(context, txtViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			this.leads = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_leads, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) convertView.findViewById(R.id.tvLead);
				holder.imgArrowLead = (ImageButton) convertView.findViewById(R.id.imgArrowLead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TeamLead lead = leads.get(position);
			// Shows the name and role joined by a space, for example "Jane Doe - CEO @ Acme". The
			// click handler rebuilds this same string in order to parse it.
			holder.txtTitle.setText(Html.fromHtml(lead.getName() + " " + lead.getRole()));

			if (holder.txtTitle.getText().equals("")) {
				holder.txtTitle.setVisibility(View.GONE);
			}

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					//Known H2 members open the member profile, anyone else the LinkedIn profile
					if (app.getMembersPicturesAndPositions(getApplicationContext(), lead.getLinkedinUrl()) == null) {
					
						Intent intent = new Intent(getApplicationContext(), LinkedinMemberProfile.class);
						intent.putExtra("MemberinUrl", lead.getLinkedinUrl()); //Put the linkedin
						startActivity(intent);
						
					} else {
						
						// With role "- CEO @ Acme", the joined text "Jane Doe - CEO @ Acme" splits
						// on " - " into "Jane Doe" and "CEO @ Acme", and the last "@" part gives
						// the company "Acme". A role without " - " makes mInfo[1] throw.
						String toSplit = lead.getName() + " " + lead.getRole();
						String[] mInfo = toSplit.split(" - ");
						String userName = mInfo[0].trim();
						
						String[] mInfo2 = mInfo[1].split("@");
						int mInfo2Size = mInfo2.length;
						String userCompany = mInfo2[mInfo2Size - 1].trim();
						
						Intent intent = new Intent(getApplicationContext(), H2MemberProfileActivityFragment.class);
						
						// A fresh Member carrying only the name and URL is sent. The chapter title
						// travels separately as an extra, whereas the co-chair path also sets it
						// on the member.
						Member member = new Member();
						member.setName(userName);
						member.setLinkedinProfile(lead.getLinkedinUrl());
						
						intent.putExtra("H2Member", member);
						intent.putExtra("H2MemberCompany", userCompany);
						intent.putExtra("H2MemberChapter", oGlobalChapter.getTitle());
						startActivity(intent);
					}					
				}
			};
			
			holder.txtTitle.setOnClickListener(listener);
			holder.imgArrowLead.setOnClickListener(listener);

			return convertView;
		}

	}
	
	
}
