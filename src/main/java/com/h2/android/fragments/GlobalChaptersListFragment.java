/*
 * Shows a list of global chapters fetched through a Retrofit call. The raw JSON response is cached
 * in one preferences file and a refresh time in seconds in another. On creation it either renders
 * the cached response (when the fragment is opened with fromMenu and a cache exists) or fetches;
 * later resumes fetch again when the stamp is over a day old or a result landed while paused.
 * Every load path ends in processTaskResults, which stamps the refresh time, refills the adapter,
 * hides the spinner and, after a row tap, opens the member screen for the tapped row.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h2.android.application.H2Application;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.GlobalChapterBeanNew;
import com.h2.android.bean.Member;
import com.h2.android.retrofit.Network;
import com.h2.android.util.SpinnerLoader;
import com.h2.android.util.StringDateShorter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GlobalChaptersListFragment extends SherlockListFragment {
    /**
     * fromClick and position carry a tap across the asynchronous refetch. missedResult marks a
     * result that came while paused, so the next resume fetches again.
     */
    private Boolean isPaused = false, fromClick = false, isFirst = true, missedResult = false;
    /**
     * Static and set in onActivityCreated; the Retrofit callback, getGC and the loader read it, so
     * they depend on onActivityCreated having run first.
     */
    private static H2Application app;
    /**
     * Minus one means no tap is pending; onListItemClick sets it and navigateToMember resets it
     * after using it as the adapter index.
     */
    private int position = -1;
    SharedPreferences settings;
    /**
     * Each key string is used both as the preferences file name and as the key inside that file.
     */
    private String PREFS_LAST_REFRESH_FOR_CHAPTER = "lastRefreshTimeStampForChapter";
    private String PREFS_CHAPTER_DATA = "lastRefreshedChapterData";
    private SpinnerLoader progressDialog;

    /**
     * Creates the spinner lazily and reuses it while it is still held.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new SpinnerLoader(getActivity());
        }
        progressDialog.show();
    }

    /**
     * The instance is dropped only when it was showing, so the next show builds a fresh spinner
     * for the current activity.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a static field so static helpers and the async callback can reach preferences
        // without going through the fragment's activity.
        app = (H2Application) getActivity().getApplication();

        boolean fromMenu = false;
        if (getArguments() != null && getArguments().containsKey("fromMenu")) {
            fromMenu = getArguments().getBoolean("fromMenu", false);
        }
        getActivity().setTitle(getResources().getString(R.string.title_tabhost_fragment_activity_global_chapters));
        // The adapter starts empty, and the -1 resource id goes unused because getView inflates
        // its own row layout.
        setListAdapter(new GlobalChapterAdapter(getActivity(), -1));
        // When opened from the menu with a cached response, no network call is made here, and the
        // first onResume is skipped, so the cache is not refreshed until a later resume.
        if (fromMenu) {
            settings = getActivity().getSharedPreferences(PREFS_CHAPTER_DATA, Context.MODE_PRIVATE);
            String apiResponse = settings.getString(PREFS_CHAPTER_DATA, "");
            if (apiResponse == null || apiResponse.isEmpty()) {
                callChaptersApi();
            } else {
                // A parse failure is only logged, which leaves the list empty with no spinner and
                // no fetch.
                try {
                    Gson gson = new Gson();
                    GlobalChapterBeanNew globalChapterBeanNew = gson.fromJson(apiResponse, new TypeToken<GlobalChapterBeanNew>() {
                    }.getType());
                    // processTaskResults also writes the refresh stamp, so showing cached data
                    // counts as a refresh for is24Hours.
                    processTaskResults(globalChapterBeanNew.getData().getChapters());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            callChaptersApi();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment_global_chapters, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // The first resume is skipped because onActivityCreated has just loaded. Later resumes
        // refresh only when the stored stamp is more than a day old, or a result was missed.
        if ((is24Hours() || missedResult) && !isFirst) {
            callChaptersApi();
        }
        isFirst = false;
    }

    /**
     * Works in seconds: with a stored stamp of 1000 and now at 87401 the gap is 86401, which is
     * above 86400 and gives true, while a gap of exactly 86400 gives false. A missing stamp
     * defaults to now, giving a gap of 0 and false.
     */
    private boolean is24Hours() {
        boolean is24Hours = false;
        long currentRefreshTimeStamp = System.currentTimeMillis() / 1000;
        settings = getActivity().getSharedPreferences(PREFS_LAST_REFRESH_FOR_CHAPTER, Context.MODE_PRIVATE);
        long lastRefreshTimeStamp = settings.getLong(PREFS_LAST_REFRESH_FOR_CHAPTER, currentRefreshTimeStamp);
        long secondsSinceLastRefresh = currentRefreshTimeStamp - lastRefreshTimeStamp;
        if (secondsSinceLastRefresh > 24 * 60 * 60) {
            is24Hours = true;
        }
        return is24Hours;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Without a pending tap the list is hidden until results arrive; after a tap it stays visible
     * so the tapped row remains on screen during the refetch.
     */
    private void callChaptersApi() {
        showProgressDialog();
        if (!fromClick) {
            getListView().setVisibility(View.GONE);
        }
        Call<GlobalChapterBeanNew> call = new Network().service.getGlobalChapters();
        call.enqueue(new Callback<GlobalChapterBeanNew>() {
            @Override
            public void onResponse(Call<GlobalChapterBeanNew> call, Response<GlobalChapterBeanNew> response) {
                // A null body leaves the cache as it is and is shown as a failed load.
                if (response.body() != null) {
                    // The response is cached even while paused or detached. Only rendering is
                    // skipped, so the next menu entry sees the newest data.
                    SharedPreferences.Editor preferenceEditor = app.getSharedPreferences(PREFS_CHAPTER_DATA, Context.MODE_PRIVATE).edit();
                    preferenceEditor.putString(PREFS_CHAPTER_DATA, new Gson().toJson(response.body()));
                    preferenceEditor.commit();
                    if (!isPaused) {
                        processTaskResults(response.body().getData().getChapters());
                    }
                } else if (!isPaused) {
                    processTaskResults(null);
                }
                // Cleared again once a result arrives while resumed, so a missed result triggers
                // at most one extra fetch on the next resume.
                missedResult = isPaused;
            }

            @Override
            public void onFailure(Call<GlobalChapterBeanNew> call, Throwable t) {
                // A failure is logged and shown as a failed load.
                t.printStackTrace();
                if (!isPaused) {
                    processTaskResults(null);
                }
                missedResult = isPaused;
            }
        });
    }

    /**
     * A tap does not navigate directly; it refetches and lets processTaskResults call
     * navigateToMember on fresh data. If the load fails, fromClick and position stay set until a
     * later successful load.
     */
    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);
        fromClick = true;
        this.position = position;
        callChaptersApi();
    }

    /**
     * Binds each GlobalChapter to a row with a title, a last-forum time and a members label, each
     * wired to its own screen.
     */
    private class GlobalChapterAdapter extends ArrayAdapter<GlobalChapter> {
        private LayoutInflater inflater = null;

        private class ViewHolder {
            TextView tvMembers;
            TextView tvLastMemberForum;
            TextView tvH2Title;
        }

        public GlobalChapterAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View itemView = null;
            ViewHolder holder;
            // The holder is stored as the view tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.row_global_chapters, null);
                holder = new ViewHolder();
                holder.tvMembers = findTextViewById(itemView, R.id.tvMembers);
                holder.tvLastMemberForum = findTextViewById(itemView, R.id.tvLastMemberForum);
                holder.tvH2Title = findTextViewById(itemView, R.id.tvH2Title);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            GlobalChapter aGlobalChapter = getItem(position);
            // Expects at least three space-separated parts, and only the first is shortened. For
            // the parts "a b c" the text becomes shortDate("a") + " b c"; an empty value leaves
            // the time blank.
            String lastMemberForum = aGlobalChapter.getLastMemberForum().getFormat2();
            String lastMemberForumTime = "";
            if (!lastMemberForum.equals("")) {
                String[] parts = lastMemberForum.split(" ");
                String modifiedDate = StringDateShorter.shortDate(parts[0]);
                lastMemberForumTime = modifiedDate + " " + parts[1] + " " + parts[2];
            }
            holder.tvLastMemberForum.setText(lastMemberForumTime);
            holder.tvH2Title.setText("H2 " + aGlobalChapter.getTitle());
            // Listeners are set on every bind, so a recycled row always opens the chapter at its
            // current position.
            holder.tvH2Title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalChapter chapter = (GlobalChapter) getListAdapter().getItem(position);
                    Intent detailIntent = new Intent(app.getApplicationContext(), DetailGlobalChaptersActivityFragment.class);
                    detailIntent.putExtra("gc_title", chapter.getTitle());
                    detailIntent.putExtra("gc_id", chapter.getId());
                    detailIntent.putExtra("gc_caseStudy", chapter.getCaseStudy());
                    detailIntent.putExtra("gc_lastMemFor", chapter.getLastMemberForum());
                    // These casts require the getters to return ArrayList instances at runtime,
                    // since the Intent extras take ArrayList.
                    detailIntent.putStringArrayListExtra("gc_leadMem", (ArrayList<String>) chapter.getLeadMember());
                    detailIntent.putStringArrayListExtra("gc_coChairs", (ArrayList<String>) chapter.getCoChairs());
                    detailIntent.putParcelableArrayListExtra("global_chapter_members", (ArrayList<Member>) chapter.getMembers());
                    startActivity(detailIntent);
                }
            });
            holder.tvMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendingIntent = new Intent(app.getApplicationContext(), MembersActivityFragment.class);
                    sendingIntent.putExtra("chapter_title", ((GlobalChapter) getListAdapter().getItem(position)).getTitle());
                    ArrayList<Member> persons = (ArrayList) ((GlobalChapter) getListAdapter().getItem(position)).getMembers();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("members_list", persons);
                    sendingIntent.putExtras(bundle);
                    sendingIntent.putExtra("fromChapter", true);
                    startActivity(sendingIntent);
                }
            });
            return itemView;
        }
    }

    /**
     * Loads through the application's getGlobalChaptersList off the main thread and hands the
     * list, or null, to processTaskResults.
     */
    private class GetGlobalChapters extends AsyncTask<Void, Void, List<GlobalChapter>> {
        protected void onPreExecute() {
        }

        protected List<GlobalChapter> doInBackground(Void... unused) {
            return getGC();
        }

        protected void onPostExecute(List<GlobalChapter> result) {
            processTaskResults(result);
        }
    }

    /**
     * Loader variant of the same load; forceLoad in onStartLoading runs loadInBackground on each
     * start instead of delivering a held result.
     */
    public static class GlobalChaptersPageLoader extends AsyncTaskLoader<List<GlobalChapter>> {
        public GlobalChaptersPageLoader(Context context) {
            super(context);
        }

        @Override
        public List<GlobalChapter> loadInBackground() {
            return getGC();
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }
    }

    /**
     * Returns null on any exception, which processTaskResults treats as a failed load.
     */
    private static List<GlobalChapter> getGC() {
        List<GlobalChapter> gc = null;
        try {
            gc = app.getGlobalChaptersList(app.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gc;
    }

    /**
     * Reads the row at the stored position from the refilled adapter. It also passes chapter_id,
     * which the members-label listener in getView does not, then clears the tap state so later
     * loads do not reopen the screen.
     */
    private void navigateToMember() {
        Intent sendingIntent = new Intent(app.getApplicationContext(), MembersActivityFragment.class);
        sendingIntent.putExtra("chapter_title", ((GlobalChapter) getListAdapter().getItem(position)).getTitle());
        sendingIntent.putExtra("chapter_id", ((GlobalChapter) getListAdapter().getItem(position)).getId());
        ArrayList<Member> persons = (ArrayList) ((GlobalChapter) getListAdapter().getItem(position)).getMembers();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("members_list", persons);
        sendingIntent.putExtras(bundle);
        sendingIntent.putExtra("fromChapter", true);
        startActivity(sendingIntent);
        fromClick = false;
        position = -1;
    }

    /**
     * The refresh stamp is written for both failed and successful loads, so a failure also
     * postpones the next daily refresh.
     */
    private void processTaskResults(List<GlobalChapter> gc) {
        settings = getActivity().getSharedPreferences(PREFS_LAST_REFRESH_FOR_CHAPTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = settings.edit();
        preferenceEditor.putLong(PREFS_LAST_REFRESH_FOR_CHAPTER, System.currentTimeMillis() / 1000);
        preferenceEditor.commit();
        if (gc == null) {
            hideProgressDialog();
            getListView().setVisibility(View.VISIBLE);
            return;
        } else {
            GlobalChapterAdapter adapter = (GlobalChapterAdapter) getListAdapter();
            adapter.clear();
            // ArrayAdapter.addAll exists from API 11; older devices add items one at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(gc);
            } else {
                for (int i = 0; i < gc.size(); i++) {
                    adapter.add(gc.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            hideProgressDialog();
            getListView().setVisibility(View.VISIBLE);
            // Navigation runs only after the adapter is refilled, so the stored position indexes
            // the fresh list.
            if (fromClick) {
                navigateToMember();
            }
        }
    }

    private static TextView findTextViewById(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    /**
     * Builds a GlobalChaptersPageLoader on the application context and routes its result into
     * processTaskResults.
     */
    private LoaderManager.LoaderCallbacks<List<GlobalChapter>> loaderCallback = new LoaderManager.LoaderCallbacks<List<GlobalChapter>>() {
        @Override
        public Loader<List<GlobalChapter>> onCreateLoader(int id, Bundle args) {
            return new GlobalChaptersPageLoader(app.getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<List<GlobalChapter>> loader, List<GlobalChapter> data) {
            processTaskResults(data);
        }

        @Override
        public void onLoaderReset(Loader<List<GlobalChapter>> loader) {

        }
    };
}
