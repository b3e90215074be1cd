/*
 * Shows the members of one chapter, taken from intent extras, and opens a member's profile when a
 * row is tapped. onCreate reads the title, chapter id, member list and flags from the extras and
 * fills a MemberAdapter. After the first resume, onResume fetches the global chapters again when a
 * positive chapter id is set and the stored refresh time is more than 24 hours old;
 * processTaskResults then puts the matching chapter's members into the list and stores a new time.
 * The fromSearch and fromChapter flags decide where each row's company and the profile's chapter
 * name come from.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bumptech.glide.Glide;
import com.h2.android.application.H2Application;
import com.h2.android.bean.GlobalChapter;
import com.h2.android.bean.GlobalChapterBeanNew;
import com.h2.android.bean.Member;
import com.h2.android.retrofit.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MembersActivityFragment extends SherlockFragmentActivity{

    private final String TAG = MembersActivityFragment.class.getSimpleName();

    private  String globalChapterTitle;
    private int chapterId;
    /**
     * When true, the row's company comes from the member itself and getChapter returns an empty
     * chapter name.
     */
    private boolean fromSearch = false;
    private ListView lvMembers;
    private ArrayList<Member> oMembersList;
    private MemberAdapter adapter;
    /**
     * Static, so it is shared by every instance; onCreate assigns it before the adapter or
     * getChapter reads it.
     */
    private static H2Application app;
    private Context context;
    private LinearLayout lnLoader;
    /**
     * Makes onResume skip the refresh on the resume that directly follows onCreate.
     */
    private boolean isFirst = true;
    /**
     * The default of true holds only when there are no extras, because getBoolean returns false
     * when the key is missing from a non-null bundle.
     */
    private boolean fromChapter = true;
    private String PREFS_LAST_REFRESH_FOR_MEMBER = "lastRefreshTimeStampForMember";
    SharedPreferences settings;

    public MembersActivityFragment() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_members);

        app =(H2Application) getApplication();
        context = this;

        lvMembers = (ListView)findViewById(R.id.lvMembers);
        lnLoader = (LinearLayout)findViewById(R.id.lnLoader);


        // Configuro el custom actionbar de ActionBarSherlock.
         com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        /*Poner en el titulo del actioBar la lista de Members*/
        setTitle(getResources().getString(R.string.members));

        /*
        Obtengo los extras del Bundle.
          */
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: chapterId stays 0, so onResume never
        // refreshes, and oMembersList stays null, so no adapter is built.
        if(extras!=null) {
            globalChapterTitle = extras.getString("chapter_title");
            // getInt returns 0 when the key is absent, and onResume only refreshes for ids above
            // 0.
            chapterId = extras.getInt("chapter_id");
            oMembersList = extras.getParcelableArrayList("members_list");
            fromSearch = extras.getBoolean("from_search");
            fromChapter = extras.getBoolean("fromChapter");
        }


        if (globalChapterTitle!=null){
            setTitle(globalChapterTitle+" Members");
        }


        // A null or empty list builds no adapter here and leaves the loader and list visibility as
        // the layout sets them.
        if (oMembersList!=null && !oMembersList.isEmpty()){

            // The resource id is unused because getView inflates its own row layout.
            adapter = new MemberAdapter(this, -1);
            lvMembers.setAdapter(adapter);

            /*creo un nuevo set de la lista para el Adapter y notifico*/
            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
                adapter.addAll(oMembersList);
            else
                for(int i=0;i<oMembersList.size();i++)
                    adapter.add(oMembersList.get(i));

            adapter.notifyDataSetChanged();

            lnLoader.setVisibility(View.GONE);
            lvMembers.setVisibility(View.VISIBLE);
        }


        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context,H2MemberProfileActivityFragment.class);
                // The company must come from the same place getView reads it, the member itself
                // after a search and its job otherwise, so the profile matches the row. A member
                // with no job has no company.
                String company = fromSearch ? adapter.getItem(position).getCompany() : adapter.getItem(position).getJob() == null ? "" : adapter.getItem(position).getJob().getCompany();
                intent.putExtra("H2MemberCompany", company);
                intent.putExtra("H2MemberChapter", getChapter());
                intent.putExtra("H2Member", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The conditions short-circuit, so is24Hours is never called on the first resume; isFirst
        // is cleared afterwards whatever the outcome.
        if(!isFirst && is24Hours() && chapterId > 0){
            callChaptersApi();
        }
        isFirst = false;
    }

    /**
     * Seconds since the stored refresh are compared with 86400. With no stored value the default
     * is the current time, so the difference is 0 and the result is false. For example, stored
     * 1000 and now 87401 gives 86401, which is true; now 87400 gives exactly 86400, which is
     * false.
     */
    private boolean is24Hours(){
        long timeInSeconds = System.currentTimeMillis() / 1000;
        // The same string serves as both the preferences file name and the key.
        settings = getSharedPreferences(PREFS_LAST_REFRESH_FOR_MEMBER, Context.MODE_PRIVATE);
        long lastRefresh = settings.getLong(PREFS_LAST_REFRESH_FOR_MEMBER, timeInSeconds);
        return (timeInSeconds - lastRefresh > 86400); // > 24 hours
    }

    /**
     * Hides the list behind the loader while the request runs. Retrofit's enqueue is asynchronous,
     * and on Android its callbacks run on the main thread, so they can change views directly.
     */
    private void callChaptersApi() {
        lnLoader.setVisibility(View.VISIBLE);
        lvMembers.setVisibility(View.GONE);

        Call<GlobalChapterBeanNew>  call = new Network().service.getGlobalChapters();

        call.enqueue(new Callback<GlobalChapterBeanNew>() {
            @Override
            public void onResponse(Call<GlobalChapterBeanNew> call, Response<GlobalChapterBeanNew> response) {

                // A null body, or a failure below, shows the list as it was and leaves the
                // timestamp unchanged, so the next resume tries again.
                if(response.body() != null){
                    GlobalChapterBeanNew globalChapterBeanNew = response.body();

                    processTaskResults(globalChapterBeanNew.getData().getChapters());
                } else {
                    lnLoader.setVisibility(View.GONE);
                    lvMembers.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<GlobalChapterBeanNew> call, Throwable t) {
                t.printStackTrace();
                lnLoader.setVisibility(View.GONE);
                lvMembers.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The timestamp is written first, so even a response with no matching chapter counts as a
     * refresh and pushes the next one back by 24 hours.
     */
    private void processTaskResults(List<GlobalChapter> list){

        settings = getSharedPreferences(PREFS_LAST_REFRESH_FOR_MEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREFS_LAST_REFRESH_FOR_MEMBER, System.currentTimeMillis() / 1000);
        editor.commit();

        if(list!=null){
            for(int i = 0; i < list.size(); i++){
                // Every chapter whose id matches replaces the list, so if ids repeat, the last
                // match wins.
                if(list.get(i).getId() == chapterId){
                    GlobalChapter chapter = list.get(i);
                    globalChapterTitle = chapter.getTitle();
                    // The list from the extras is cleared and refilled in place, not replaced by a
                    // new one.
                    oMembersList.clear();
                    oMembersList.addAll(chapter.getMembers());
                }
            }
        }

        if (globalChapterTitle!=null){
            setTitle(globalChapterTitle+" Members");
        }


        // A new adapter replaces the old one. The row click listener reads the adapter field at
        // click time, so it uses the new one.
        if (oMembersList!=null && !oMembersList.isEmpty()){

            adapter = new MemberAdapter(this, -1);
            lvMembers.setAdapter(adapter);

            /*creo un nuevo set de la lista para el Adapter y notifico*/
            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
                adapter.addAll(oMembersList);
            else
                for(int i=0;i<oMembersList.size();i++)
                    adapter.add(oMembersList.get(i));

            adapter.notifyDataSetChanged();
        }

        // Runs whether or not the list was rebuilt, so the loader shown by callChaptersApi is
        // always hidden.
        lnLoader.setVisibility(View.GONE);
        lvMembers.setVisibility(View.VISIBLE);
    }


    /**
     * A search gives an empty name, and coming from a chapter gives the title from the extras or
     * the refresh. Otherwise the name is looked up by chapterId in the application's chapters map,
     * and Map.get gives null when the id is not there.
     */
    private String getChapter(){
        String chapter;

        if (fromSearch)
            chapter = "";
        else {
            if (fromChapter)
                chapter = globalChapterTitle;
            else {
                Map<Integer, String> map = app.getChaptersMap(context);
                chapter = map.get(chapterId);
            }
        }
        return chapter;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's up button closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Decodes the default avatar once per adapter, and rows reuse their views through a ViewHolder
     * kept in the view's tag.
     */
    private class MemberAdapter extends ArrayAdapter<Member>{

        private LayoutInflater inflater = null;
        private Bitmap iconDefault;

        public MemberAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
            iconDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.member_unk);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;

            if(convertView == null){
                convertView = inflater.inflate(R.layout.row_member, null);
                vh = new ViewHolder();
                /*
                    Busco las referencias de los layouts que representan cada campo del getItem()
                    que voy a hacer mapping.
                 */
                vh.tvName =  findTextViewById(convertView, R.id.tvName);
                vh.tvPosition = findTextViewById(convertView, R.id.tvPosition);
                vh.tvCompany = findTextViewById(convertView, R.id.tvCompany);
                vh.ivAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);

                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }

            /*
            Instancio el item del listado y hago el mapping.
             */
            Member item = this.getItem(position);

            // Names may contain HTML, so they are rendered through Html.fromHtml rather than shown
            // raw.
            vh.tvName.setText(Html.fromHtml(item.getName()));

            if (fromSearch)
                vh.tvCompany.setText(Html.fromHtml(item.getCompany()));
            else
                vh.tvCompany.setText(item.getJob() == null ? "" : Html.fromHtml(item.getJob().getCompany()));
            // A recycled row still holds the previous member's text and image. Clearing the
            // position and cancelling any Glide load into the view stops an older request from
            // overwriting this row.
            vh.tvPosition.setText("");
            Glide.clear(vh.ivAvatar);
            vh.ivAvatar.setImageBitmap(iconDefault);

            // Lookup by the member's profile link. A non-null result gives the "headline" shown as
            // the position and the "image_url" for the avatar.
            Map<String, String> mSearchedValues = app.getMembersPicturesAndPositions(getApplicationContext(), item.getLinkedinProfile());

            if (mSearchedValues!=null){
                vh.tvPosition.setText(Html.fromHtml(mSearchedValues.get("headline")));
                // The member's own avatar bitmap takes precedence over the looked-up image URL,
                // which Glide loads with the default icon as placeholder and error image.
                if(item.getAvatar() == null) {
                 Glide.with(getApplicationContext())
                    .load(mSearchedValues.get("image_url"))
                    .error(R.drawable.member_unk)
                    .placeholder(R.drawable.member_unk)
                    .dontTransform()
                    .dontAnimate()
                    .fitCenter()
                    .into(vh.ivAvatar);

                }else {
                    vh.ivAvatar.setImageBitmap(item.getAvatar());
                }
            }else {
                // With no lookup result and no job, the position stays empty from the reset above.
                if (item.getJob()!=null)
                    vh.tvPosition.setText(Html.fromHtml(item.getJob().getPosition()));
            }

            return convertView;
        }

        /**
         * Clase que representa cada uno de los layouts que queremos mapear
         */
        private class ViewHolder{
            TextView tvName, tvPosition, tvCompany;
            ImageView ivAvatar;
        }
    }

    private static TextView findTextViewById(View convertView, int idTextView){
        return (TextView) convertView.findViewById(idTextView);
    }
}
