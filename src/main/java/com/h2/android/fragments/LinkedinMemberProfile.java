/*
 * Shows a member profile page in a WebView, loading the URL passed as the MemberinUrl extra with
 * JavaScript on. A cancelable progress dialog covers the load and is closed when the page
 * finishes, on an SSL error, or when the activity is destroyed; the up button finishes the
 * activity.
 */
package com.h2.android.fragments;

import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class LinkedinMemberProfile extends SherlockFragmentActivity {
	private static final String TAG = "Members";
	private WebView myWebView;
	private ProgressDialog progressBar;
	private String urlString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ln_member_profile);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");

		// Without extras nothing is loaded and progressBar stays null, which onDestroy allows for.
		if (getIntent() != null && getIntent().getExtras() != null) {
			urlString = getIntent().getExtras().getString("MemberinUrl");

			myWebView = (WebView) this.findViewById(R.id.memberProfileWebView1);

			progressBar = new ProgressDialog(this);
			progressBar.setMessage("Loading...");
			progressBar.setCancelable(true);
			progressBar.show();

			myWebView.getSettings().setJavaScriptEnabled(true);

			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i(TAG, "Processing webview url click...");
					view.loadUrl(url);
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					Log.i(TAG, "Finished loading URL: " + url);
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
				}

				@Override
				public void onReceivedSslError(WebView view,
						final SslErrorHandler handler, SslError error) {

					Log.w(TAG, "SSL error while loading URL: " + error);
					// The superclass call keeps the default handling, which cancels the load; the
					// dialog is then dismissed here too.
					super.onReceivedSslError(view, handler, error);
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
				}
			});
			myWebView.loadUrl(urlString);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog is not left attached to the finishing
		// activity's window.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		super.onDestroy();
	}

}
