/*
 * Loads the URL from the "network_new_uri" extra into a WebView and keeps the related members and
 * chapter id from the same extras. The members action forwards both to MembersActivityFragment
 * with fromChapter set to false. Home closes the screen.
 */
package com.h2.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.h2.android.bean.Member;

import java.util.ArrayList;

/**
 * Shows the news page passed in "network_new_uri"; the members action opens its related members.
 */
public class DetailNetworkNewsActivityFragment extends SherlockFragmentActivity {

	private ArrayList<Member> relatedMembers;
	private int chapterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ln_member_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.title_tabhost_fragment_activity_network_news));

		Bundle extras = getIntent().getExtras();
		// Read as a Parcelable list, so the sender must have stored it with putParcelableArrayList
		// under this key.
		relatedMembers = extras.getParcelableArrayList("network_news_members");
		chapterId = extras.getInt("chapter_id");

		WebView webView = (WebView) findViewById(R.id.memberProfileWebView1);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(extras.getString("network_new_uri"));
	}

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
			Intent intent = new Intent(getApplicationContext(), MembersActivityFragment.class);
			Bundle bundle = new Bundle();
			// The members list goes in a Bundle added with putExtras, while chapter_id and
			// fromChapter are put directly. All three end up in the same extras.
			bundle.putParcelableArrayList("members_list", relatedMembers);
			intent.putExtras(bundle);
			intent.putExtra("chapter_id", chapterId);
			intent.putExtra("fromChapter", false);
			startActivity(intent);
			return true;

		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
