/*
 * Reads a LinkedIn public profile URL and sends it through H2Application on a background task
 * while a spinner shows. On success it writes the member's ids, roles and flags to
 * SharedPreferences, opens BaseNavigationActivity and closes itself. The click handler creates
 * progressDialog just before the task starts, and onPostExecute dismisses that same field. Every
 * failure is shown in an alert that cannot be cancelled and has one Ok button.
 */
package com.h2.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import co.h2.R;

import com.google.gson.Gson;
import com.h2.android.application.H2Application;
import com.h2.android.bean.Response;
import com.h2.android.util.SpinnerLoader;

/**
 * @description Signs the member in with the LinkedIn public profile URL and stores what the other
 *              screens read from the "linkedinPubUrlLogged" preferences.
 */
public class Login extends Activity {

    private String PREFS_LOGGED_INURL = "linkedinPubUrlLogged";
    private EditText etLinkedinUrl;
    private SpinnerLoader progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login);
	etLinkedinUrl = (EditText) findViewById(R.id.etLinkedinUrl);

	findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The text is trimmed, so a field holding only spaces counts as empty and the URL is sent
		// without surrounding whitespace.
		String linkedinUrl = etLinkedinUrl.getText().toString().trim();
		if (linkedinUrl.length() == 0) {
		    showMessage("Please enter your LinkedIn public profile URL.");
		} else {
		    progressDialog = new SpinnerLoader(Login.this);
		    progressDialog.show();
		    new SignIn().execute(linkedinUrl);
		}
	    }
	});
    }

    private void showMessage(String message) {
	new AlertDialog.Builder(this).setTitle("H2").setMessage(message).setCancelable(false)
		.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		    }
		}).show();
    }

    /**
     * A null response means the server could not be reached; any answer but status "1" with
     * "success" is shown and the member stays here.
     */
    private class SignIn extends AsyncTask<String, Void, Response> {

	private String linkedinUrl;

	@Override
	protected Response doInBackground(String... params) {
	    // Kept in a field so that onPostExecute, which runs on the main thread, can store the URL
	    // that was actually sent.
	    linkedinUrl = params[0];
	    return ((H2Application) getApplication()).loginWithLinkedInId(Login.this, linkedinUrl);
	}

	@Override
	protected void onPostExecute(Response result) {
	    progressDialog.dismiss();
	    if (result != null && "1".equals(result.getStatus()) && "success".equals(result.getMessage())) {
		// Takes the first non-null of the startup, corporate and partner ids. For example, a null
		// startup id with corporate id "12" stores "12", and if all three are null it stores null.
		String companyId = result.getStartupIdLogged() != null ? result.getStartupIdLogged()
			: result.getCorporateIdLogged() != null ? result.getCorporateIdLogged() : result.getPartnerIdLogged();
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE).edit();
		editor.putString("in_PubUrlLogged", linkedinUrl);
		editor.putString("h2_IDMemberLogged", result.getIdMemberLogged());
		// Roles are stored as one JSON array string produced by Gson, not as separate values.
		editor.putString("h2_MemberType", new Gson().toJson(result.getRoles()));
		editor.putInt("isRegistered", result.getH2Registered());
		// Stored as a boolean that is true only when the server's flag equals 1.
		editor.putBoolean("loggedInsigth_isPrimaryContact", result.getIsPrimaryContact() == 1);
		editor.putString("logged_ADVISOR_ID", result.getAdvisorIdLogged());
		editor.putString("logged_COMPANY_ID", companyId);
		// commit writes synchronously and returns only once the values are saved.
		editor.commit();
		startActivity(new Intent().setClass(Login.this, BaseNavigationActivity.class));
		// finish removes the login screen, so pressing Back from the main screen does not return
		// here.
		finish();
	    } else {
		// Any answer that is not a success shows the server's own message. For example, status "1"
		// with the message "error" shows "error".
		showMessage(result != null ? result.getMessage() : "The H2 server could not be reached. Please try again.");
	    }
	}
    }
}
