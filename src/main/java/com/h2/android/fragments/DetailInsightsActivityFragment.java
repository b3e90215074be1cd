/*
 * Reads the AdvisorStartup from the intent extras, shows its name as the title and builds one text
 * block from the labelled non-empty fields, the name lists and the team leads. showAction makes a
 * view visible and attaches its click handler. Which actions appear depends on the mode flags and,
 * for a negotiation, on the stored member type and status. Each server call is an anonymous
 * SendToServer whose doInBackground calls H2Application. Its hooks create the shared
 * progressDialog before the call, dismiss it afterwards and show the answer in an alert.
 */
package com.h2.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.h2.android.application.H2Application;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.DigitalInitiative;
import com.h2.android.bean.EngagementProposal;
import com.h2.android.bean.GenericItem;
import com.h2.android.bean.Insight;
import com.h2.android.bean.Negotiation;
import com.h2.android.bean.TeamLead;
import com.h2.android.util.Constants;
import com.h2.android.util.SpinnerLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a directory, dashboard or profile entry passed in "InsightObject". In the directory it
 * requests an introduction; on the dashboard it takes the negotiation's next step for the logged
 * member type: an advisor sends the offer and the engagement proposal, a startup answers them.
 */
public class DetailInsightsActivityFragment extends SherlockFragmentActivity {

	/**
	 * The same preferences file name that Login writes to, so settings here sees the logged
	 * member's values.
	 */
	private String PREFS_LOGGED_INURL = "linkedinPubUrlLogged";
	private H2Application app;
	private AdvisorStartup insight;
	/**
	 * Passed through unchanged as the type sent with an introduction request.
	 */
	private String spinnerSelection;
	private SharedPreferences settings;
	/**
	 * Shared by every SendToServer task. Each new task replaces it in onPreExecute, and
	 * onPostExecute dismisses whatever the field holds at that moment.
	 */
	private SpinnerLoader progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_detail_insights);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		app = (H2Application) getApplication();
		settings = getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();
		// The extras bundle and this object must be present, because the code below uses both
		// without a null check.
		insight = (AdvisorStartup) extras.getSerializable("InsightObject");
		// Both flags default to false when their extra is missing, which leaves only the
		// negotiation path open.
		boolean insightMode = extras.getBoolean("insight_mode");
		boolean myProfileMode = extras.getBoolean("my_profile_mode");
		spinnerSelection = extras.getString("spinner_selection");

		Insight basicData = insight.getBasicData();
		// The company name takes precedence. With a null company, both the title and tvName show
		// the person's name.
		String name = basicData.getCompany() != null ? basicData.getCompany() : basicData.getName();
		setTitle(name);
		((TextView) findViewById(R.id.tvName)).setText(name);
		((TextView) findViewById(R.id.tvPosition)).setText(basicData.getName() + (basicData.getJobPosition() != null ? ", " + basicData.getJobPosition() : ""));

		// Lines are appended in this fixed order, and addLine skips null or empty values, so an
		// absent field leaves no bare label. The final trim drops the last newline.
		StringBuilder details = new StringBuilder();
		addLine(details, "Location", basicData.getLocation());
		addLine(details, "Website", basicData.getWebsite());
		addLine(details, "Description", basicData.getCompanyDescription());
		addLine(details, "Additional information", basicData.getAdditionalInformation());
		addLine(details, "Specialties", basicData.getSpecialties());
		addLine(details, "Stage", basicData.getStage());
		addLine(details, "Founded", basicData.getFounded());
		addLine(details, "Employees", basicData.getEmployees());
		addLine(details, "Financing", basicData.getFinancing());
		addLine(details, "Investors", basicData.getInvestors());
		addLine(details, "Type", basicData.getPartnerType());
		addLine(details, "Mail", basicData.getMail());
		addLine(details, "Blog", basicData.getBlog());
		addLine(details, "Twitter", basicData.getTwitter());
		addLine(details, "LinkedIn", basicData.getLinkedinCompany());
		// names returns an empty string for a null or empty list, and addLine then skips that
		// line.
		addLine(details, "Sectors", names(insight.getSectors()));
		addLine(details, "Expertise", names(insight.getExpertise()));
		addLine(details, "Needs", names(insight.getNeedsProfile()));
		addLine(details, "Regions", names(insight.getRegions()));
		// Each team lead adds its own "Team lead" line, in list order.
		if (insight.getTeamLeads() != null) {
			for (TeamLead lead : insight.getTeamLeads()) {
				addLine(details, "Team lead", lead.getName() + ", " + lead.getRole());
			}
		}
		((TextView) findViewById(R.id.tvDetails)).setText(details.toString().trim());

		// The featured-links action appears only when there is at least one initiative.
		if (insight.getInitiatives() != null && !insight.getInitiatives().isEmpty()) {
			showAction(R.id.btnFeaturedLinks, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), DetailInsightsDigitalInitProfActivityFragment.class);
					// Copied into an ArrayList because putExtra needs a Serializable value, and
					// the getter's List type does not declare that.
					intent.putExtra("InsightDigitalInitProfs", new ArrayList<DigitalInitiative>(insight.getInitiatives()));
					startActivity(intent);
				}
			});
		}

		// Directory mode takes precedence. The negotiation step is shown only outside directory
		// and profile modes, and only when a negotiation exists.
		if (insightMode) {
			showIntroductionRequest();
		} else if (!myProfileMode && insight.getNegotiation() != null) {
			showNegotiationStep(insight.getNegotiation());
		}
	}

	/**
	 * Appends "label: value" plus a newline. For example, the label Stage with value "Seed" gives
	 * "Stage: Seed\n", while null or "" adds nothing.
	 */
	private static void addLine(StringBuilder details, String label, String value) {
		if (value != null && value.length() > 0) {
			details.append(label).append(": ").append(value).append("\n");
		}
	}

	/**
	 * Joins item names with ", ", adding the separator only once the builder already holds text.
	 * Items A and B give "A, B", a single item gives "A", and a null or empty list gives "".
	 */
	private static String names(List<GenericItem> items) {
		StringBuilder names = new StringBuilder();
		if (items != null) {
			for (GenericItem item : items) {
				names.append(names.length() > 0 ? ", " : "").append(item.getName());
			}
		}
		return names.toString();
	}

	/**
	 * findViewById must find the id in this layout, or the next line throws a
	 * NullPointerException.
	 */
	private void showAction(int id, View.OnClickListener listener) {
		View action = findViewById(id);
		action.setVisibility(View.VISIBLE);
		action.setOnClickListener(listener);
	}

	/**
	 * Assumes the view is an EditText. Trimming lets input made only of spaces count as empty.
	 */
	private static String text(View field) {
		return ((EditText) field).getText().toString().trim();
	}

	/**
	 * The message field is made visible together with the button, because the request needs its
	 * text.
	 */
	private void showIntroductionRequest() {
		findViewById(R.id.etMessage).setVisibility(View.VISIBLE);
		showAction(R.id.btnIntroduction, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String message = text(findViewById(R.id.etMessage));
				if (message.length() == 0) {
					showAnswer("Please write a message for the introduction.");
					return;
				}
				final Insight basicData = insight.getBasicData();
				// Uses the first non-null of the startup, corporate and partner ids, in the same
				// order Login uses for the logged company.
				final String companyId = basicData.getStartupId() != null ? basicData.getStartupId()
						: basicData.getCorporateId() != null ? basicData.getCorporateId() : basicData.getPartnerId();
				// The anonymous task supplies only the request, with the member id read from
				// preferences (empty if none is stored). The spinner and the answer alert come
				// from SendToServer's hooks.
				new SendToServer() {
					@Override
					protected com.h2.android.bean.Response doInBackground(Void... params) {
						return app.sendIntroductionRequest(getApplicationContext(), settings.getString("h2_IDMemberLogged", ""),
								companyId, spinnerSelection, message);
					}
				}.execute();
			}
		});
	}

	/**
	 * By the stored member type and the negotiation's id_status: the advisor (6) sends an offer
	 * on a match with no offer yet and a proposal once the offer is accepted; the startup (7)
	 * accepts or rejects a sent offer or a sent proposal.
	 */
	private void showNegotiationStep(final Negotiation negotiation) {
		// Defaults to 0 when nothing is stored under "major_h2_MemberType".
		final int memberType = settings.getInt("major_h2_MemberType", 0);
		final int status = negotiation.getId_status();
		// The negotiation id is sent to the server as a string.
		final String negotiationId = String.valueOf(negotiation.getId());

		// The proposal text is shown whenever a proposal exists, whatever the member type or
		// status.
		EngagementProposal proposal = negotiation.getEngagement_proposal();
		if (proposal != null) {
			TextView tvProposal = (TextView) findViewById(R.id.tvProposal);
			tvProposal.setVisibility(View.VISIBLE);
			tvProposal.setText("Engagement proposal: " + proposal.getTitle() + "\n" + proposal.getDescription() + "\nExpires: "
					+ proposal.getDate_expiration() + "\nMonetary offer: " + proposal.getMonetary_offer());
		}

		// At most one branch applies. With any other combination of type and status, no
		// negotiation action is shown.
		if (memberType == Constants.ADVISOR_TYPE && status == 0) {
			showAction(R.id.btnOffer, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SendToServer() {
						@Override
						protected com.h2.android.bean.Response doInBackground(Void... params) {
							return app.sendOfferToStartNegotiation(getApplicationContext(), negotiationId, settings.getString("in_PubUrlLogged", ""));
						}
					}.execute();
				}
			});
		} else if (memberType == Constants.ADVISOR_TYPE && status == Constants.OFFER_ACCEPTED) {
			// Here the whole proposal form is shown, and only its button gets a listener, without
			// going through showAction.
			findViewById(R.id.lyProposal).setVisibility(View.VISIBLE);
			findViewById(R.id.btnProposal).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fields are read at click time and trimmed into final locals, so the
					// background task can capture them.
					final String title = text(findViewById(R.id.etTitle));
					final String description = text(findViewById(R.id.etDescription));
					final String expiration = text(findViewById(R.id.etExpiration));
					final String monetaryOffer = text(findViewById(R.id.etMonetaryOffer));
					new SendToServer() {
						@Override
						protected com.h2.android.bean.Response doInBackground(Void... params) {
							return app.sendEngagementProposal(getApplicationContext(), negotiationId, title, description, expiration, monetaryOffer);
						}
					}.execute();
				}
			});
		} else if (memberType == Constants.STARTUP_TYPE && (status == Constants.OFFER_SENT || status == Constants.ENGAGEMENT_PROPOSAL_SENT)) {
			// One flag selects both outcomes: OFFER_SENT maps to the offer's accept and reject
			// states, and ENGAGEMENT_PROPOSAL_SENT maps to the proposal's.
			final boolean offer = status == Constants.OFFER_SENT;
			showAction(R.id.btnAccept, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateNegotiation(negotiationId, offer ? Constants.OFFER_ACCEPTED : Constants.ENGAGEMENT_PROPOSAL_ACCEPTED);
				}
			});
			showAction(R.id.btnReject, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateNegotiation(negotiationId, offer ? Constants.OFFER_REJECTED : Constants.ENGAGEMENT_PROPOSAL_REJECTED);
				}
			});
		}
	}

	/**
	 * The state is converted to a string for the request, and the answer is shown like that of
	 * every other action.
	 */
	private void updateNegotiation(final String negotiationId, final int state) {
		new SendToServer() {
			@Override
			protected com.h2.android.bean.Response doInBackground(Void... params) {
				return app.updateNegotiation(getApplicationContext(), negotiationId, String.valueOf(state));
			}
		}.execute();
	}

	/**
	 * The alert cannot be cancelled, so the member must press Ok to close it.
	 */
	private void showAnswer(String message) {
		new AlertDialog.Builder(this).setTitle("H2").setMessage(message).setCancelable(false)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Sends one request in the background and shows the server's answer.
	 */
	private abstract class SendToServer extends AsyncTask<Void, Void, com.h2.android.bean.Response> {

		/**
		 * Runs on the main thread before doInBackground, so the spinner is already up while the
		 * request runs.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new SpinnerLoader(DetailInsightsActivityFragment.this);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(com.h2.android.bean.Response result) {
			// A null result from H2Application stands for a failed request. Otherwise the server's
			// message is shown whether or not it reports success, and the screen itself is not
			// updated.
			progressDialog.dismiss();
			showAnswer(result != null ? result.getMessage() : "The H2 server could not be reached. Please try again.");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Home closes this screen and returns to whichever screen started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
