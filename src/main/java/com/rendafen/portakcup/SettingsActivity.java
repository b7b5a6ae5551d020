/*
 * Settings fragment with two actions: inviting a friend and contacting by e-mail. onCreateView
 * reads the group ("wettgruppe") and the username from preferences and routes both buttons to
 * onClick. Inviting first checks connectivity, then runs MyAsyncTask. The task shows a
 * non-cancelable progress dialog, calls postData in the background and finally opens a share
 * chooser with an invitation text built from string resources. Contact starts a mailto chooser and
 * turns launch failures into toasts.
 */
package com.rendafen.portakcup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

public class SettingsActivity extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private Button btn_settings_Contact, btn_settings_inviteFriend;

	private String wettgruppe;
	ConnectionDetector cd;
	Context context;
	private String username;
	private Boolean admin;
	private String newGroupPassword;
	private ProgressDialog pd;
	String responseString;
	private String responseString2;
	private ListView listview_grouplist;
	private static final String TAG_MATCH_GROUP = "match_group";

	Boolean isInternetPresent = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_settings, container,false);
		context = container.getContext();

		// Both preference values fall back to "leer" when nothing has been stored yet.
		SharedPreferences prefs = context.getSharedPreferences("MyPrefs",	Context.MODE_PRIVATE);
		wettgruppe = prefs.getString("wettgruppe", "leer");
		SharedPreferences prefs2 = context.getSharedPreferences("credentials",	Context.MODE_PRIVATE);
		username = prefs2.getString("username", "leer");
		newGroupPassword = "";
		admin = false;

		btn_settings_inviteFriend = (Button) view.findViewById(R.id.btn_settings_inviteFriend);
		btn_settings_Contact = (Button) view.findViewById(R.id.btn_settings_Contact);

		// onTouch returns false, so touches on the root view are not consumed and still reach
		// child views.
		view.setOnTouchListener(this);
		btn_settings_inviteFriend.setOnClickListener(this);
		btn_settings_Contact.setOnClickListener(this);

		cd = new ConnectionDetector(context);

		return view;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings_inviteFriend:
			inviteFriend();
			break;
		case R.id.btn_settings_Contact:
			contact();
			break;
		default:
			break;
		}

	}

	public void inviteFriend() {
		// A fresh detector is built on each tap, so connectivity is checked at tap time rather
		// than at fragment creation.
		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Toast.makeText(context, getResources().getString(R.string.nointernet),
					Toast.LENGTH_SHORT).show();
		} else {
			// Argument order must match doInBackground, which reads params[0] as the value and
			// params[1] as the second argument; fewer than two arguments would throw.
			new MyAsyncTask().execute(wettgruppe, "login");
		}

	}

	public void contact() {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailcontactheader)+" "+"\""+ getResources().getString(R.string.app_name)+"\"");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setData(Uri.parse("mailto:"+"kontakt@mail.example"));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException gives the "no mail client" toast; any other exception gives
        // the "no mail account" toast.
        try {
			startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.sendmailprocess)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, getResources().getString(R.string.nomailclients)
					, Toast.LENGTH_SHORT).show();
	    } catch (Exception ex) {
	    	Toast.makeText(context, getResources().getString(R.string.nomailaccount)
					, Toast.LENGTH_SHORT).show();
	    }

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;

	}


	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {
		@Override
		protected Double doInBackground(String... params) {
			postData(params[0], params[1]);
			return null;
		}

		/**
		 * The Double result is always null here. pd is checked because it is only created in
		 * onPreExecute.
		 */
		protected void onPostExecute(Double result) {
			if (pd != null) {
				pd.dismiss();
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.emailaddtext1)+getResources().getString(R.string.app_name)+getResources().getString(R.string.emailaddtext3));
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.invitefriend)));

		}

		protected void onPreExecute() {
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			pd = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pd.setMessage(getResources().getString(R.string.pleasewait));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		public void postData(String valueIWantToSend, String username) {

		}
	}
}
