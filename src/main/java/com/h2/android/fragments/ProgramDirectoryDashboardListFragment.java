/*
 * Shows either a directory list or a member's dashboard list, loaded in the background from the
 * application object, with rows built by an inner adapter and a tap opening a detail screen. In
 * directory mode, onActivityCreated first runs a chain of background checks (Startups, Corporates,
 * Global Tracks, Partners), where each result handler starts the next step. After the last step it
 * builds a type spinner from the types that returned rows and starts the first list load. List
 * loads go through a LoaderManager loader on API 11 and up and through an AsyncTask below that,
 * and their results reach processTaskResults, which fills the adapter and switches the progress
 * bar, list, spinners and empty text. Static fields hold the app, context, member data and spinner
 * picks so the static fetch helpers and the static loader can read them.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.bumptech.glide.Glide;
import com.h2.android.application.H2Application;
import com.h2.android.bean.AdvisorStartup;
import com.h2.android.bean.GlobalTrackInfo;
import com.h2.android.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Needs its mode (and, for the dashboard, its state) in the arguments bundle, as the create
 * factories set it, because onCreate reads them from there.
 */
public class ProgramDirectoryDashboardListFragment extends SherlockListFragment {

	/**
	 * Created in onActivityCreated once the member type is known, because its constructor picks
	 * the default row icon from the mode and the member type.
	 */
	private ProgramDirectoryAdapter programDirectoryAdapter;

	/**
	 * These fields are static so the static getPD, verifyCompanies and the static loader class can
	 * read them. All instances share one copy, so the values set last apply to every instance. The
	 * mode and the dashboard state are each instance's own, kept in its arguments.
	 */
	private static H2Application app;

	/**
	 * Read from shared preferences in onActivityCreated and passed only to the dashboard fetch in
	 * getPD.
	 */
	private static String loggedInsigthID;

	private static Context context;

	/**
	 * Falls back to 0 when the preference is missing; compared with Constants.ADVISOR_TYPE and
	 * Constants.STARTUP_TYPE to choose the default icon, which detail rows show and the status
	 * wording.
	 */
	private static int h2MemberType;

	/**
	 * Unboxed in many if statements, so it must be set by onCreate before any view or task code
	 * runs.
	 */
	private Boolean programDirectoryMode;
	/**
	 * These three flags and haveGlobalTracks are set during the verification chain and decide
	 * which entries stay in the type spinner.
	 */
	private Boolean haveStartups = false;
	private Boolean haveCorporates = false;
	private Boolean havePartners = false;
	private boolean haveGlobalTracks = false;

	private String dashboardState;

	/**
	 * The type picked in the type spinner. Being static, it is read by getPD, by the row layout
	 * choice in getView and by the detail screen intent.
	 */
	private static String spinnerSelection;
	/**
	 * The track name picked in the second spinner; getPD sends it along with "Global Tracks" to
	 * the directory fetch.
	 */
	private static String globalTracksSpinnerSelection;
	// true until the first global tracks check has completed
	private boolean globalTracksInit = true;

	private Spinner spType;
	private Spinner spGlobalTracks;
	private TextView tvNoResults;

	private ProgressBar pbLoading;

	/**
	 * Maps each track to its rows. GetGlobalTracks resets it to an empty map before each fetch,
	 * processVerifyGlobalTracks replaces it with the result, and the track spinner listener looks
	 * up the picked name in it.
	 */
	private HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> globalTracks;

	/**
	 * The type being checked by the running verification step; verifyCompanies requests it and
	 * processVerifyCompanies uses it both to set a flag and to choose the next step.
	 */
	private static String currentCompanyVerification;

	/**
	 * Both values go into the arguments bundle rather than fields, so they are still there when
	 * the framework re-creates the fragment; onCreate copies them back into fields.
	 */
	public static SherlockListFragment create(Boolean programDirectoryMode,
			String dashboardState) {

		ProgramDirectoryDashboardListFragment fragment = new ProgramDirectoryDashboardListFragment();
		fragment.setProgramDirectoryMode(programDirectoryMode);
		fragment.setDashboardState(dashboardState);

		return fragment;
	}

	/**
	 * Leaves dashboard_state unset, so onCreate reads it back as null.
	 */
	public static SherlockListFragment create(Boolean programDirectoryMode) {

		ProgramDirectoryDashboardListFragment fragment = new ProgramDirectoryDashboardListFragment();
		fragment.setProgramDirectoryMode(programDirectoryMode);

		return fragment;
	}

	public void setProgramDirectoryMode(Boolean programDirectoryMode) {
		arguments().putBoolean("program_directory_mode", programDirectoryMode);
	}

	public void setDashboardState(String dashboardState) {
		arguments().putString("dashboard_state", dashboardState);
	}

	/**
	 * Creates the bundle on first use. Fragment.setArguments must be called before the fragment is
	 * added, so the setters belong right after construction, as in create.
	 */
	private Bundle arguments() {
		if (getArguments() == null)
			setArguments(new Bundle());
		return getArguments();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getBoolean gives false when the key is missing, but getArguments itself is non-null only
		// if create or a setter filled it.
		programDirectoryMode = getArguments().getBoolean("program_directory_mode");
		dashboardState = getArguments().getString("dashboard_state");
	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor, so state has
	 * to travel in the arguments bundle.
	 */
	public ProgramDirectoryDashboardListFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sets the statics that getPD, verifyCompanies and the loader read, so no fetch may start
		// before this line.
		app = (H2Application) getActivity().getApplication();
		context = app.getApplicationContext();

		SharedPreferences preferences = context.getSharedPreferences(
				"linkedinPubUrlLogged", Context.MODE_PRIVATE);

		h2MemberType = preferences.getInt(
				"major_h2_MemberType", 0);
		loggedInsigthID = preferences.getString(
				"loggedInsigth_ID", "");

		if (programDirectoryMode) {
			getActivity()
					.setTitle(
							getResources()
									.getString(
											R.string.title_tabhost_fragment_activity_program_directory));
		} else {
			getActivity()
					.setTitle(
							getResources()
									.getString(
											R.string.title_fragment_activity_advisor_dashboard));
		}

		// The -1 resource id is never used for inflation, because getView inflates its own row
		// layout.
		programDirectoryAdapter = new ProgramDirectoryAdapter(getActivity(), -1);
		setListAdapter(programDirectoryAdapter);

		// Directory mode hides everything but the progress bar and starts the check chain at
		// "Startups"; the list load waits until the chain ends. Dashboard mode loads at once.
		if (programDirectoryMode) {
			getListView().setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
			spType.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the track spinner's space in the layout in
			// directory mode.
			spGlobalTracks.setVisibility(View.INVISIBLE);
			tvNoResults.setVisibility(View.GONE);
			currentCompanyVerification = "Startups";
			new VerifyCompanies().execute();
		} else {
			executeThread(true);
		}

	}

	/**
	 * Executes the Thread that retrieves the data either by using the LoaderCallbacks<List<AdvisorStartup>> interface, or by using an AsyncTask: GetProgramDirectoryDashboard
	 * @param isFirstTime
	 * true to init the loader, false to restart it (or to load global tracks).
	 */
	private void executeThread(boolean isFirstTime) {
		// Hides the list and spinners during the load; processTaskResults or
		// processVerifyGlobalTracks shows them again.
		pbLoading.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
		spType.setVisibility(View.GONE);

		if (programDirectoryMode)
			spGlobalTracks.setVisibility(View.INVISIBLE);
		else
			spGlobalTracks.setVisibility(View.GONE);

		tvNoResults.setVisibility(View.GONE);

		// If running Honeycomb (Android API v11) or higher, use
		// LoaderCallbacks interface to retrieve data, else use AsyncTasks
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isFirstTime) {
				// Loader id 0 is shared by both calls. initLoader reuses an existing loader and
				// its last result, while restartLoader drops it and calls onCreateLoader again so
				// a new fetch runs.
				getLoaderManager().initLoader(0, null, loaderCallbak);
			} else {
				// isFirstTime is false only when called from the type spinner listener, after it
				// has set spinnerSelection, so the value is non-null here.
				if (spinnerSelection.equals("Global Tracks"))
					new GetGlobalTracks().execute();
				else
					getLoaderManager().restartLoader(0, null, loaderCallbak);
			}
		} else {
			// Below API 11 isFirstTime plays no part: each call starts a new task, and the
			// null-safe equals handles a selection that has not been made yet.
			if ("Global Tracks".equals(spinnerSelection)) {
				new GetGlobalTracks().execute();
			} else
				new GetProgramDirectoryDashboard().execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ListFragment code such as getListView needs this layout to hold a ListView with the id
		// android.R.id.list.
		View view = inflater.inflate(
				R.layout.list_fragment_program_directory_dashboard, container,
				false);

		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		spType = (Spinner) view.findViewById(R.id.spType);
		spGlobalTracks = (Spinner) view.findViewById(R.id.spGlobalTracks);
		tvNoResults = (TextView) view.findViewById(R.id.tvNoResults);
		// programDirectoryMode is already set here, because onCreate runs before onCreateView.
		if (programDirectoryMode) {
			tvNoResults.setText(R.string.no_results_empty);
		} else {
			tvNoResults.setText(R.string.no_results);
			spGlobalTracks.setVisibility(View.GONE);
		}
		tvNoResults.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onListItemClick(ListView listView, View parentView, int position,
			long id) {
		super.onListItemClick(listView, parentView, position, id);

		Intent intent = new Intent();
		intent.setClass(context, DetailInsightsActivityFragment.class);
		intent.putExtra("InsightObject",
				(AdvisorStartup) getListAdapter().getItem(position));
		intent.putExtra("insight_mode", programDirectoryMode);
		intent.putExtra("my_profile_mode", false);
		intent.putExtra("spinner_selection", spinnerSelection);

		// Only the dashboard passes its state on; the detail screen gets the mode flag to tell the
		// two apart.
		if (!programDirectoryMode)
			intent.putExtra("dashboard_state",
					dashboardState);

		startActivity(intent);
	}

	/**
	 * Static so the static loader can call it. The parameter shadows the field, and
	 * spinnerSelection and globalTracksSpinnerSelection are read from the statics. Any exception
	 * is printed and gives null, which processTaskResults shows as "no results".
	 */
	private static List<AdvisorStartup> getPD(Boolean programDirectoryMode, String dashboardState) {
		List<AdvisorStartup> startupsPD = null;
		try {
			if (programDirectoryMode) {
				// In directory mode a null selection fails the check and falls through to the
				// single-argument fetch with null.
				if (spinnerSelection != null
						&& spinnerSelection.equals("Global Tracks")) {
					startupsPD = app.getProgramDirectoryList(context,
							spinnerSelection, globalTracksSpinnerSelection);
				} else
					startupsPD = app.getProgramDirectoryList(context,
							spinnerSelection);
			} else {
				startupsPD = app.getAdvisorDashboardList(context, h2MemberType,
						loggedInsigthID, dashboardState);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return startupsPD;
	}

	/**
	 * If the result of the call to the service is null, hides the progress bar
	 * and shows the "no results" text (and the type spinner on program
	 * directory mode). Otherwise updates the list adapter with the new data,
	 * hides the progress bar and shows the list (and the type spinner on
	 * program directory mode).
	 */
	private void processTaskResults(List<AdvisorStartup> result) {

		if (result == null) {
			pbLoading.setVisibility(View.GONE);
			if (programDirectoryMode) {
				spType.setVisibility(View.VISIBLE);
			}
			tvNoResults.setVisibility(View.VISIBLE);
		} else {
			// An empty but non-null list still goes on to clear the adapter and show the empty
			// list, with the no-results text shown as well.
			if (result.size() == 0) {
				tvNoResults.setVisibility(View.VISIBLE);
			}

			ProgramDirectoryAdapter adapter = (ProgramDirectoryAdapter) getListAdapter();
			// Clears first so rows from the last type or track are not kept alongside the new
			// ones.
			adapter.clear();

			// ArrayAdapter.addAll exists only from API 11, so older devices add rows one at a
			// time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				adapter.addAll(result);
			else {
				for (int i = 0; i < result.size(); i++)
					adapter.add(result.get(i));
			}

			adapter.notifyDataSetChanged();
			pbLoading.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			if (programDirectoryMode) {
				spType.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Has two roles set by globalTracksInit. The first call only records whether any track exists.
	 * Later calls keep the map, wire the track spinner and fill it with the sorted track names.
	 */
	private void processVerifyGlobalTracks(
			HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> result) {
		if (result == null || result.isEmpty()) {
			// Past the first check, a failed or empty track fetch ends the loading as a failed load.
			if (!globalTracksInit)
				processTaskResults(null);
			return;
		} else {
			// The first non-empty result only sets the flag; its data is dropped, and picking
			// "Global Tracks" later fetches again. An empty first result leaves globalTracksInit
			// true.
			if (globalTracksInit) {
				haveGlobalTracks = true;
				globalTracksInit = false;
				return;
			}
			this.globalTracks = result;

			spGlobalTracks
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							((TextView) parent.getChildAt(0))
									.setTextColor(getResources().getColor(
											R.color.deep_blue));
							((TextView) parent.getChildAt(0)).setTypeface(null,
									Typeface.BOLD);

							// Stored statically, but picking a track shows the rows already held
							// in the map through processTaskResults, without fetching them again.
							globalTracksSpinnerSelection = parent
									.getItemAtPosition(position).toString();

							if (globalTracks != null && !globalTracks.isEmpty()) {
								// Gets the ArrayList identified by the
								// globalTrackInfo key(name)
								for (GlobalTrackInfo key : globalTracks
										.keySet()) {
									// Tracks are matched by name, and the first key with that name
									// wins.
									if (key.getName().equals(
											globalTracksSpinnerSelection)) {
										ArrayList<AdvisorStartup> result = globalTracks
												.get(key);
										processTaskResults(result);
										break;
									}
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// Do nothing.
						}

					});

			if (globalTracks != null && !globalTracks.isEmpty()) {
				if (globalTracks.size() == 0) {
					tvNoResults.setVisibility(View.VISIBLE);
				} else {

					// The rows themselves arrive once the track spinner reports a selection and
					// the listener passes that track's list to processTaskResults.
					pbLoading.setVisibility(View.GONE);

					getListView().setVisibility(View.VISIBLE);

					if (programDirectoryMode) {
						spType.setVisibility(View.VISIBLE);
					}
					if (!globalTracksInit)
						spGlobalTracks.setVisibility(View.VISIBLE);

				}
			} else {
				pbLoading.setVisibility(View.GONE);

				if (programDirectoryMode) {
					spType.setVisibility(View.VISIBLE);
				}
				tvNoResults.setVisibility(View.VISIBLE);

			}

			// Names come out of a HashMap in no fixed order, so they are sorted to give a stable
			// alphabetical spinner. Once laid out, the spinner reports its first item through
			// onItemSelected, which shows that track.
			Iterator<GlobalTrackInfo> it = globalTracks.keySet().iterator();
			ArrayList<String> keyNames = new ArrayList<String>();

			while (it.hasNext()) {
				keyNames.add(it.next().getName());
			}

			Collections.sort(keyNames);

			ArrayAdapter<String> adapter = new CustomArrayAdapter<String>(
					context, keyNames);

			spGlobalTracks.setAdapter(adapter);

		}
	}

	/**
	 * Static like getPD. It fetches the directory list for the type being checked; any exception
	 * is printed and gives null, which the caller treats like an empty list.
	 */
	private static List<AdvisorStartup> verifyCompanies() {
		List<AdvisorStartup> startupsPD = null;
		try {
			startupsPD = app.getProgramDirectoryList(context,
					currentCompanyVerification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return startupsPD;
	}

	/**
	 * Null and empty results both clear the flag for the checked type, and any row sets it. For
	 * example, "Corporates" returning 3 rows sets haveCorporates to true and moves the chain to
	 * "Global Tracks".
	 */
	private void processVerifyCompanies(List<AdvisorStartup> result) {
		if (result == null) {
			if (currentCompanyVerification.equals("Startups")) {
				haveStartups = false;
			} else if (currentCompanyVerification.equals("Corporates")) {
				haveCorporates = false;
			} else if (currentCompanyVerification.equals("Partners")) {
				havePartners = false;
			}
		} else {
			if (result.size() == 0) {
				if (currentCompanyVerification.equals("Startups")) {
					haveStartups = false;
				} else if (currentCompanyVerification.equals("Corporates")) {
					haveCorporates = false;
				} else if (currentCompanyVerification.equals("Partners")) {
					havePartners = false;
				}
			} else {
				if (currentCompanyVerification.equals("Startups")) {
					haveStartups = true;
				} else if (currentCompanyVerification.equals("Corporates")) {
					haveCorporates = true;
				} else if (currentCompanyVerification.equals("Partners")) {
					havePartners = true;
				}
			}
		}
		// The verification runs one task at a time: "Startups", then "Corporates", then "Global
		// Tracks" through GetGlobalTracks, which calls back here with null, then "Partners". Only
		// after "Partners" is the type spinner built and the first list load started.
		if (currentCompanyVerification.equals("Startups")) {
			currentCompanyVerification = "Corporates";
			new VerifyCompanies().execute();
		} else if (currentCompanyVerification.equals("Corporates")) {
			// Call on Global Tracks
			currentCompanyVerification = "Global Tracks";
			new GetGlobalTracks().execute();
		} else if (currentCompanyVerification.equals("Global Tracks")) {
			currentCompanyVerification = "Partners";
			new VerifyCompanies().execute();

		} else if (currentCompanyVerification.equals("Partners")) {

			if (programDirectoryMode) {
				// Fragment.getResources throws once the fragment is detached. When that happens no
				// spinner is built and no first load starts.
				Resources resources = null;
				try {
					resources = getResources();
				} catch (Exception e) {

				}

				if (resources != null) {
					// Removal works by matching strings, so entries in directory_types must match
					// these literals exactly; removing a missing entry does nothing. For example,
					// if only Startups and Global Tracks had rows, the spinner keeps just those
					// two, in array order.
					String[] array = resources
							.getStringArray(R.array.directory_types);
					ArrayList<String> list = new ArrayList<String>(
							Arrays.asList(array));

					if (!haveStartups)
						list.remove("Startups");

					if (!haveCorporates)
						list.remove("Corporates");

					if (!havePartners)
						list.remove("Partners");

					if (!haveGlobalTracks)
						list.remove("Global Tracks");

					array = list.toArray(new String[list.size()]);

					ArrayAdapter<String> adapter = new CustomArrayAdapter<String>(
							context, array);

					spType.setAdapter(adapter);

					spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							((TextView) parent.getChildAt(0))
									.setTextColor(getResources().getColor(
											R.color.deep_blue));
							((TextView) parent.getChildAt(0)).setTypeface(null,
									Typeface.BOLD);

							spinnerSelection = parent.getItemAtPosition(
									position).toString();

							// Other types reload the list and hide the track spinner. "Global
							// Tracks" goes through executeThread as well, which starts
							// GetGlobalTracks; its result fills the track spinner.
							if (!spinnerSelection.equals("Global Tracks")) {
								executeThread(false);
								if (programDirectoryMode) {
									spGlobalTracks
											.setVisibility(View.INVISIBLE);
								} else
									spGlobalTracks.setVisibility(View.GONE);
							} else {
								if (programDirectoryMode)
									executeThread(false);
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// Do nothing.
						}

					});

					// Starts the first list load; on API 11 and up this creates loader 0, which
					// later picks restart.
					executeThread(true);
				}
			}
		}
	}

	/**
	 * Spinner adapter using the row_spinner_item layout for both spinners.
	 */
	private static class CustomArrayAdapter<T> extends ArrayAdapter<T> {

		public CustomArrayAdapter(Context context, T[] objects) {
			super(context, R.layout.row_spinner_item, objects);
		}

		@SuppressWarnings("unchecked")
		public CustomArrayAdapter(Context context, ArrayList<String> keyNames) {
			// toArray returns Object[], passed on under an unchecked cast; the items are the
			// String track names.
			super(context, R.layout.row_spinner_item, (T[]) keyNames.toArray());
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Dropdown rows reuse the closed view's layout, so row_spinner_item must contain
			// textView1. The padding values are in pixels.
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(30, 30, 0, 30);
			return view;
		}
	}

	/**
	 * AsyncTask used to retrieve data for API v10 or lower.
	 */
	private class GetProgramDirectoryDashboard extends
			AsyncTask<Void, Void, List<AdvisorStartup>> {

		@Override
		protected void onPreExecute() {
			// noOp (execution started)
		}

		@Override
		protected List<AdvisorStartup> doInBackground(Void... params) {
			// Runs off the UI thread. onPostExecute runs back on the UI thread, where views may be
			// changed.
			return getPD(programDirectoryMode, dashboardState);
		}

		@Override
		protected void onPostExecute(List<AdvisorStartup> result) {
			processTaskResults(result);
		}
	}

	/**
	 * Serves both as the third check in the verification chain and as the loader for track data
	 * once "Global Tracks" is picked.
	 */
	private class GetGlobalTracks
			extends
			AsyncTask<Void, Void, HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>>> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the track listener finds an empty map
			// while loading.
			globalTracks = new HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>>();
		}

		@Override
		protected HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> doInBackground(
				Void... params) {
			HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> tracks = null;
			try {
				// Any exception is printed and gives null, which processVerifyGlobalTracks handles
				// as "no tracks".
				tracks = app.getGlobalTracks();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tracks;
		}

		@Override
		protected void onPostExecute(
				HashMap<GlobalTrackInfo, ArrayList<AdvisorStartup>> tracks) {
			// Skipped once the view is gone, as it has no list or spinners left to show.
			if (getView() == null)
				return;
			// First run: record whether global tracks exist, then continue
			// the company checks
			if (globalTracksInit) {
				// The flag is recorded first. Passing null then only moves the chain from "Global
				// Tracks" to "Partners", since no flag branch in processVerifyCompanies matches
				// "Global Tracks".
				processVerifyGlobalTracks(tracks);
				processVerifyCompanies(null);
			} else
				// Show the global tracks as a separate spinner
				processVerifyGlobalTracks(tracks);
		}

	}

	/**
	 * Each run checks whichever type currently sits in currentCompanyVerification; its result
	 * handler starts the next step.
	 */
	private class VerifyCompanies extends
			AsyncTask<Void, Void, List<AdvisorStartup>> {

		@Override
		protected List<AdvisorStartup> doInBackground(Void... params) {
			return verifyCompanies();
		}

		@Override
		protected void onPostExecute(List<AdvisorStartup> result) {
			processVerifyCompanies(result);
		}

	}

	/**
	 * Loader subclass used to create the Loader needed by the LoaderManager.
	 */
	public static class ProgramDirectoryDashboardPageLoader extends
			AsyncTaskLoader<List<AdvisorStartup>> {

		/**
		 * Copies of the mode and state taken when the loader is made; spinner picks are still read
		 * from the statics inside getPD.
		 */
		private final Boolean programDirectoryMode;
		private final String dashboardState;

		/**
		 * Constructor for the Loader.
		 */
		public ProgramDirectoryDashboardPageLoader(Context context, Boolean programDirectoryMode, String dashboardState) {
			super(context);
			this.programDirectoryMode = programDirectoryMode;
			this.dashboardState = dashboardState;
		}

		/**
		 * Loads the program directory or dashboard list and returns it.
		 */
		@Override
		public List<AdvisorStartup> loadInBackground() {

			return getPD(programDirectoryMode, dashboardState);
		}

		/**
		 * Forces a load when started.
		 */
		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// AsyncTaskLoader does not load on its own, and nothing is cached here, so every
			// start, including a return to the screen, fetches again.
			forceLoad();
		}

	}

	/**
	 * Interface used to create the LoaderCallbacks object needed by the
	 * LoaderManager.
	 */
	private LoaderManager.LoaderCallbacks<List<AdvisorStartup>> loaderCallbak = new LoaderManager.LoaderCallbacks<List<AdvisorStartup>>() {

		/**
		 * Creates an instance of the Loader subclass
		 * ProgramDirectoryDashboardPageLoader.
		 */
		@Override
		public Loader<List<AdvisorStartup>> onCreateLoader(int id, Bundle args) {
			// Called on initLoader when no loader exists yet and on every restartLoader, so each
			// new loader gets the current mode and state.
			return new ProgramDirectoryDashboardPageLoader(
					context, programDirectoryMode, dashboardState);
		}

		/**
		 * Process the retrieved data.
		 */
		@Override
		public void onLoadFinished(Loader<List<AdvisorStartup>> loader,
				List<AdvisorStartup> data) {
			// Called on the UI thread, so it may update the adapter and views directly.
			processTaskResults(data);
		}

		@Override
		public void onLoaderReset(Loader<List<AdvisorStartup>> loader) {
			// noOp
		}

	};

	/**
	 * Adapter class to instantiate the view using an object of type
	 * AdvisorStartup.
	 */
	private class ProgramDirectoryAdapter extends ArrayAdapter<AdvisorStartup> {

		/**
		 * Row adapter that caches each row's child views in a ViewHolder kept in the row's tag.
		 */
		private LayoutInflater inflater = null;
		private Bitmap iconDefault;

		public ProgramDirectoryAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = LayoutInflater.from(context);
			// Uses the member icon only for a startup member's dashboard and the company icon in
			// every other case. The & evaluates both sides but gives the same result as &&.
			if (!programDirectoryMode & h2MemberType == Constants.STARTUP_TYPE) {
				iconDefault = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.member_unk);
			} else {
				iconDefault = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.company_unk);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			if (view == null) {
				// Inflated without a parent, and the ViewHolder is kept in the tag so recycled
				// rows skip the findViewById calls.
				view = inflater.inflate(R.layout.row_directory_dashboard, null);

				holder = new ViewHolder();

				holder.tvName = findTextViewById(view, R.id.tvName);
				holder.tvStatus = findTextViewById(view, R.id.tvStatus);
				holder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
				holder.tvLocation = findTextViewById(view, R.id.tvLocation);
				holder.tvSectors = findTextViewById(view, R.id.tvSectors);
				holder.tvType = findTextViewById(view, R.id.tvType);
				holder.lyLocation = findLinearViewById(view, R.id.lyLocation);
				holder.lySectors = findLinearViewById(view, R.id.lySectors);
				holder.lyType = findLinearViewById(view, R.id.lyType);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			AdvisorStartup item = this.getItem(position);

			// Shows the company name when there is one, and the person's name otherwise.
			String company = item.getBasicData().getCompany();
			if (company != null) {
				holder.tvName.setText(item.getBasicData().getCompany());
			} else {
				holder.tvName.setText(item.getBasicData().getName());
			}

			// A status line appears only on the dashboard and only for items with a negotiation;
			// setStatus makes it visible again on recycled rows.
			if (!programDirectoryMode) {
				if (item.getNegotiation() != null)
					setStatus(holder.tvStatus, item.getNegotiation()
							.getId_status());
				else
					holder.tvStatus.setVisibility(View.GONE);
			} else {
				holder.tvStatus.setVisibility(View.GONE);
			}

			holder.tvLocation.setText(" " + item.getBasicData().getLocation());
			if (item.getSectors() != null) {
				if (item.getSectors().size() >= 1) {
					// Joins sector names with commas after a leading space; for example, sectors
					// Fintech and Health give " Fintech, Health".
					holder.tvSectors
							.setText(" "
									+ item.getSectors().get(0).getName());

					for (int i = 1; i < item.getSectors().size(); i++) {
						holder.tvSectors.setText(holder.tvSectors.getText()
								+ ", " + item.getSectors().get(i).getName());
					}
				}
			} else {
				holder.tvSectors.setText("");
			}

			holder.tvType.setText(" " + item.getBasicData().getPartnerType());

			// Sets the default icon first so a recycled row does not show the previous item's
			// image while Glide loads.
			holder.ivAvatar.setImageBitmap(iconDefault);

			// A stored avatar bitmap is used as is. Without one, a company logo URL is loaded
			// through Glide; failing that, the "image_url" entry looked up by LinkedIn profile is
			// loaded.
			if (item.getBasicData().getAvatar() == null)
				if (item.getBasicData().getCompanyLogo() != null) {
					Glide.with(getActivity())
							.load(item.getBasicData().getCompanyLogo())
							.error(R.drawable.company_unk).dontAnimate()
							.placeholder(R.drawable.company_unk).fitCenter()
							.dontTransform().into(holder.ivAvatar);
				} else {
					Map<String, String> query = app
							.getMembersPicturesAndPositions(context, item
									.getBasicData().getLinkedinProfile());
					if (query != null) {
						if (item.getBasicData().getAvatar() == null) {
							Glide.with(getActivity())
									.load(query.get("image_url"))
									.error(R.drawable.member_unk).dontAnimate()
									.fitCenter().dontTransform()
									.into(holder.ivAvatar);
						} else
							holder.ivAvatar.setImageBitmap(item.getBasicData()
									.getAvatar());
					}
				}
			else
				holder.ivAvatar.setImageBitmap(item.getBasicData().getAvatar());

			// In directory mode the detail rows follow the picked type. With "Global Tracks" each
			// row decides for itself: a non-empty partner type shows the type row, otherwise the
			// sectors row shows.
			if (programDirectoryMode) {
				if (spinnerSelection != null) {
					holder.lyLocation.setVisibility(View.VISIBLE);
					// If company is Startup or Corp show sectors
					if (spinnerSelection.equals("Startups")
							|| spinnerSelection.equals("Corporates")) {
						holder.lySectors.setVisibility(View.VISIBLE);
						holder.lyType.setVisibility(View.GONE);
					} else if (spinnerSelection.equals("Partners")) {
						holder.lySectors.setVisibility(View.GONE);
						holder.lyType.setVisibility(View.VISIBLE);
					} else if (spinnerSelection.equals("Global Tracks")) {
						String type = item.getBasicData().getPartnerType();
						if (type != null && !type.equals("")) {
							holder.lySectors.setVisibility(View.GONE);
							holder.lyType.setVisibility(View.VISIBLE);
						} else {
							holder.lySectors.setVisibility(View.VISIBLE);
							holder.lyType.setVisibility(View.GONE);
						}
					}
				}
			} else if (h2MemberType == Constants.ADVISOR_TYPE) {
				// Dashboard for member type 6: show location and sectors
				holder.lyLocation.setVisibility(View.VISIBLE);
				holder.lySectors.setVisibility(View.VISIBLE);
				holder.lyType.setVisibility(View.GONE);
			} else {
				// Dashboards for members other than advisors show no detail rows.
				holder.lyLocation.setVisibility(View.GONE);
				holder.lySectors.setVisibility(View.GONE);
				holder.lyType.setVisibility(View.GONE);
			}

			return view;
		}

		/**
		 * Holds the child views of one row so getView finds them once per inflated row.
		 */
		private class ViewHolder {
			TextView tvName;
			TextView tvStatus;
			TextView tvLocation;
			TextView tvSectors;
			TextView tvType;
			ImageView ivAvatar;
			LinearLayout lyLocation;
			LinearLayout lySectors;
			LinearLayout lyType;
		}
	}

	/**
	 * Returns null if the row layout has no view with that id.
	 */
	private static TextView findTextViewById(View view, int id) {
		return (TextView) view.findViewById(id);
	}

	private static LinearLayout findLinearViewById(View view, int id) {
		return (LinearLayout) view.findViewById(id);
	}

	private void setStatus(TextView tvStatus, int status) {
		// A recycled row may come with the status hidden for an earlier item.
		tvStatus.setVisibility(View.VISIBLE);
		// The same status codes get wording from each side: for example, OFFER_SENT reads as an
		// offer received for non-advisors and as an offer sent for advisors. Codes not listed hide
		// the status line.
		if (h2MemberType != Constants.ADVISOR_TYPE) {
			switch (status) {
			case Constants.OFFER_SENT:
				tvStatus.setText(getString(R.string.sub_state_offer_received));
				break;
			case Constants.OFFER_ACCEPTED:
				tvStatus.setText(getString(R.string.sub_state_offer_initial_sess_sent));
				break;
			case Constants.OFFER_REJECTED:
				tvStatus.setText(getString(R.string.sub_state_offer_rejected));
				break;
			case Constants.INITIAL_SESSION_SET:
				tvStatus.setText(getString(R.string.sub_state_platform_intro_advisor_sent));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_SENT:
				tvStatus.setText(getString(R.string.sub_state_startup_proposal_received));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_ACCEPTED:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_accepted));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_REJECTED:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_rejected));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_PENDING_STARTUP_RESPONSE:
				tvStatus.setText(getString(R.string.sub_state_startup_proposal_received));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_PENDING_ADVISOR_RESPONSE:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_received));
				break;
			default:
				tvStatus.setVisibility(View.GONE);
			}
		} else {
			switch (status) {
			case Constants.OFFER_SENT:
				tvStatus.setText(getString(R.string.sub_state_offer_sent));
				break;
			case Constants.OFFER_ACCEPTED:
				tvStatus.setText(getString(R.string.sub_state_offer_initial_sess_received));
				break;
			case Constants.OFFER_REJECTED:
				tvStatus.setText(getString(R.string.sub_state_offer_rejected));
				break;
			case Constants.INITIAL_SESSION_SET:
				tvStatus.setText(getString(R.string.sub_state_platform_intro_startup_sent));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_SENT:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_received));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_ACCEPTED:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_accepted));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_REJECTED:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_rejected));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_PENDING_STARTUP_RESPONSE:
				tvStatus.setText(getString(R.string.sub_state_startup_proposal_received));
				break;
			case Constants.ENGAGEMENT_PROPOSAL_PENDING_ADVISOR_RESPONSE:
				tvStatus.setText(getString(R.string.sub_state_advisory_proposal_received));
				break;
			default:
				tvStatus.setVisibility(View.GONE);
			}
		}
	}
}
