/*
 * Lists network news items loaded from the application, with a spinner shown until results arrive.
 * On API 11 and above a loader with id 0 fetches the list and is reconnected if it already exists;
 * older versions run a one-off AsyncTask. Both paths end in processTaskResults, which refills the
 * adapter and shows the list. Tapping a row opens a detail screen with the item's URL, chapter id
 * and related members. Tapping the related-members text opens MembersActivityFragment with those
 * members and fromChapter set to false.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.h2.android.application.H2Application;
import com.h2.android.bean.Member;
import com.h2.android.bean.NetworkNew;
import com.h2.android.util.SpinnerLoader;
import com.h2.android.util.StringDateShorter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkNewsListFragment extends SherlockListFragment {

    private NetworkNewsAdapter networkNewsAdapter;

    /**
     * Static fields assigned in onActivityCreated, read by the static getNN and by the adapter;
     * they must be set before either runs.
     */
    private static H2Application app;
    private static Context context;
    private SpinnerLoader progressDialog;

    /**
     * Creates the spinner lazily and reuses it while a reference is held.
     */
    private void showProgressDialog(){
        if(progressDialog == null)
            progressDialog = new SpinnerLoader(getActivity());
        progressDialog.show();
    }

    /**
     * Drops the reference after dismissing, so the next show creates a new spinner.
     */
    private void hideProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        app = (H2Application)this.getActivity().getApplication();
        context = app.getApplicationContext();

        getActivity().setTitle(getResources().getString(R.string.title_tabhost_fragment_activity_network_news));

        networkNewsAdapter = new NetworkNewsAdapter(getActivity(), -1);
        setListAdapter(networkNewsAdapter);

        /*
        Creo un cuadro de progreso.
         */
        showProgressDialog();
        // The list stays hidden until processTaskResults shows it, whether or not data arrived.
        getListView().setVisibility(View.GONE);

        // A partir de la version 3.0 (HONEYCOMB)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // Prepare the loader.  Either re-connect with an existing one,
            // or start a new one.
            getLoaderManager().initLoader(0, null, loaderCallbak);
        }
        else{
            // Below API 11 there is no loader, so a plain AsyncTask does the fetch once and
            // nothing reconnects on re-creation.
            new GetNetworkNews().execute();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_fragment_network_news, container, false);
        return  view;
    }

    /**
     * Any exception becomes null, which processTaskResults treats as no data. The loader path
     * calls the same method without this catch.
     */
    private static List<NetworkNew> getNN(){
        try {
            return app.getNetworkNewsList(context);
        }catch (Exception ie){
            ie.printStackTrace();
            return  null;
        }
    }

    private void processTaskResults(List<NetworkNew> data){
        // With no data the spinner is hidden and the list is shown with whatever the adapter
        // already held, which is empty on the first load.
        if(data==null){
            hideProgressDialog();
            getListView().setVisibility(View.VISIBLE);
            return;
        }

        NetworkNewsAdapter adapter = (NetworkNewsAdapter)getListAdapter();
        // Cleared first so a repeated load replaces the items instead of adding to them.
        adapter.clear();
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
            adapter.addAll(data);
        else
            for(int i=0;i<data.size();i++)
                adapter.add(data.get(i));

        adapter.notifyDataSetChanged();

        hideProgressDialog();
        getListView().setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the spinner so it does not outlive the fragment's view.
        hideProgressDialog();
    }

    private class GetNetworkNews extends AsyncTask<Void, Void, List<NetworkNew>>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<NetworkNew> doInBackground(Void... params) {
            return getNN();
        }

        @Override
        protected void onPostExecute(List<NetworkNew> result) {
            // Skipped once the view is gone, as it has no list left to show.
            if (getView() != null)
                processTaskResults(result);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; the application is passed in explicitly.
     */
    public static class NetworkNewPageLoader extends AsyncTaskLoader<List<NetworkNew>>{

        private H2Application app;

        public NetworkNewPageLoader(Context context, H2Application app) {
            super(context);
            this.app = app;
        }

        @Override
        public List<NetworkNew> loadInBackground() {
            return app.getNetworkNewsList(this.getContext());
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Keeps no cached result, so every start of the loader triggers a new fetch.
            forceLoad();
        }
    }

    private  LoaderManager.LoaderCallbacks<List<NetworkNew>> loaderCallbak = new LoaderManager.LoaderCallbacks<List<NetworkNew>>() {
        @Override
        public Loader<List<NetworkNew>> onCreateLoader(int i, Bundle bundle) {
            return new NetworkNewPageLoader(getActivity(), app);
        }

        @Override
        public void onLoadFinished(Loader<List<NetworkNew>> listLoader, List<NetworkNew> networkNewList) {
            // Runs on the main thread with the loader's result, which may be null if the
            // application returns null.
            processTaskResults(networkNewList);
        }

        @Override
        public void onLoaderReset(Loader<List<NetworkNew>> listLoader) {

        }
    };





    /**
     * Binds title, source host, shortened date, chapter name and a related-members link for each
     * news row.
     */
    private class NetworkNewsAdapter extends ArrayAdapter<NetworkNew> {

        private LayoutInflater inflater = null;

        public NetworkNewsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;

            if(convertView == null){
                convertView = inflater.inflate(R.layout.row_network_news, null);
                vh = new ViewHolder();
                /*
                    Busco las referencias de los layouts que representan cada campo del getItem()
                    que voy a hacer mapping.
                 */
                vh.newsTitle =  findTextViewById(convertView, R.id.news_title);
                vh.newsURL = findTextViewById(convertView, R.id.news_url);
                vh.newsDate = findTextViewById(convertView, R.id.news_date);
                vh.newsChapter = findTextViewById(convertView, R.id.news_place);
                vh.newsRelatedMembers = findTextViewById(convertView, R.id.news_related_members);

                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }

            /*
            Instancio el item del listado y hago el mapping.
            */
            final NetworkNew item = this.getItem(position);

            // The title is trimmed before HTML rendering; getTittle is the accessor as it stands.
            vh.newsTitle.setText(Html.fromHtml(item.getTittle().trim()));

            try {
                // Only the authority, host plus any port, is shown. An unparseable URL leaves the
                // field empty.
                URL url = new URL(item.getUrl());
                vh.newsURL.setText(url.getAuthority());

            }catch (MalformedURLException me){
               me.printStackTrace();
               vh.newsURL.setText("");
            }

            String newsDate = "";
            // The date is split on spaces. The first part goes through StringDateShorter and the
            // second and third are kept, so for parts "A B C" the row shows shortDate(A) + " B C".
            // At least three parts are needed.
            if(!item.getDate().equals("")){
                String[] fullDate = item.getDate().split(" ");
                newsDate = StringDateShorter.shortDate(fullDate[0]) + " " + fullDate[1] + " " + fullDate[2];
            }
            vh.newsDate.setText(newsDate);

            // Chapter name by id from the application's map; an id missing from the map gives null
            // text.
            Map<Integer, String> mChapters = app.getChaptersMap(context);
            vh.newsChapter.setText(mChapters.get(item.getChapterId()));
            // Set on every bind, so a recycled row's listener is replaced by one using the new
            // position.
            vh.newsRelatedMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MembersActivityFragment.class);
                    // The item is fetched from the list adapter by the captured position when the
                    // click happens.
                    ArrayList<Member> relatedMembers = (ArrayList<Member>) ((NetworkNew) getListAdapter().getItem(position)).getRelatedMembers();

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("members_list", relatedMembers);
                    intent.putExtras(bundle);
                    // With fromChapter false and no from_search extra, the members screen looks up
                    // the chapter name by this chapter id.
                    intent.putExtra("fromChapter", false);
                    intent.putExtra("chapter_id", ((NetworkNew) getListAdapter().getItem(position)).getChapterId());
                    startActivity(intent);
                }
            });


            return convertView;
        }

        /**
         * Clase que representa cada uno de los layouts que queremos mapear
         */
        private class ViewHolder{
            TextView newsTitle, newsURL, newsDate, newsChapter, newsRelatedMembers;
        }
    }

    private static TextView findTextViewById(View convertView, int idTextView){
        return (TextView) convertView.findViewById(idTextView);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The URL string is parsed into a Uri and converted back to a string for the extra.
        Uri goUri =  Uri.parse(networkNewsAdapter.getItem(position).getUrl());
        Intent intent = new Intent(getActivity(), DetailNetworkNewsActivityFragment.class);
        ArrayList<Member> arrList = (ArrayList<Member>)networkNewsAdapter.getItem(position).getRelatedMembers();
        Bundle bundl = new Bundle();
        bundl.putParcelableArrayList("network_news_members", arrList);
        intent.putExtras(bundl);
        intent.putExtra("chapter_id", networkNewsAdapter.getItem(position).getChapterId());
        intent.putExtra("network_new_uri",goUri.toString());
        startActivity(intent);
    }
}
