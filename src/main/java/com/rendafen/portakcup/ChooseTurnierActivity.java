/*
 * Shows a list of tournament names cached in shared preferences and opens SwipeTab for the one
 * chosen. The name list is stored in appData as a Gson-encoded array. Each tournament's raw JSON
 * is cached in turnierData under its name, and the selected name plus a mode string derived by
 * checkTournamentMode are written to appData before SwipeTab starts. Two AsyncTasks fetch
 * tournament JSON by HTTP POST: one for turnier_id, one for every entry of id_list, which also
 * rebuilds the name list. When chooseTurnierMode is false, onCreate takes the first entry without
 * a click, and missing data offline ends the activity through a dialog.
 */
package com.rendafen.portakcup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTurnierActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Preferences file holding the Gson-encoded name list under "turnier_list", plus the chosen
	 * name and, under APP_PREFS_MODUS, its mode string.
	 */
	public static final String APP_PREFS_NAME = "appData";
	public static final String APP_PREFS_MODUS = "modus";
	/**
	 * Preferences file caching each tournament's raw JSON response, keyed by the tournament name
	 * exactly as it appears in the list.
	 */
	public static final String TURNIER_PREFS_NAME = "turnierData";
	private Button btn_id;
	private String turnier_id;
	private String current_turnier;
	private String lastUpdateTime_new = "0";
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	private Boolean outOfDate = false;
	/**
	 * Key for the selected tournament name; onItemClick stores it in appData, while MyAsyncTask
	 * stores it in turnierData.
	 */
	private String TURNIER_PREFS_ID = "current_turnier";
	private String TURNIER_PREFS_MODUS = "modus";
	private Context context;
	private SharedPreferences turnierData;
	private SharedPreferences appData;
	private EditText et_id;
	private String modus;
	/**
	 * Backs the ListView rows, so getItemAtPosition returns these strings, which double as the
	 * cache keys into turnierData.
	 */
	private ArrayList<String> turniername_list;
	private ArrayList<String> turniername_list_alt;
	/**
	 * Ids requested one per HTTP call by MyAsyncTask_alleTurniereLaden; each id whose response
	 * contains "name" is also added to id_list_updated.
	 */
	private ArrayList<String> id_list;
	private ArrayList<String> id_list_updated = new ArrayList<String>();
	private String turniername_listJSON;
	/**
	 * Read from the launching Intent and defaulting to true; false makes onCreate select the first
	 * entry itself, and the value is forwarded to SwipeTab.
	 */
	private Boolean chooseTurnierMode;
	private ListView listview;
	private boolean closeapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		setContentView(R.layout.activity_choose_turnier);

		// Get ConnectionDetector
		cd = new ConnectionDetector(getApplicationContext());
		context = this;
		chooseTurnierMode = getIntent().getBooleanExtra("chooseTurnierMode",
				true);
		// Get ListView from the layout
		listview = (ListView) findViewById(R.id.lv_ids);
		turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME,
				Context.MODE_PRIVATE);
		appData = context
				.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);

		// Defined Array values to show in ListView
		turniername_list = new ArrayList<String>();

		// Check Internet
		isInternetPresent = cd.isConnectingToInternet();

		// An empty string means no list was ever saved; the dialog below then cannot be dismissed
		// except by its OK button, which finishes the activity.
		turniername_listJSON = appData.getString("turnier_list", "");
		if (turniername_listJSON.equals("") == false) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type so Gson builds an
			// ArrayList<String>; for example the stored text ["Cup A","Cup B"] gives two rows in
			// that order.
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			turniername_list = gson.fromJson(turniername_listJSON, type);

			// Define a new Adapter
			// First parameter - Context
			// Second parameter - Layout for the row
			// Third parameter - ID of the TextView to which the data is
			// written
			// Forth - the Array of data
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.item_turnier, R.id.list_content,
					turniername_list);

			// Assign adapter to ListView
			listview.setAdapter(adapter);
			// ListView Item Click Listener
			listview.setOnItemClickListener(this);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			builder.setTitle(getResources().getString(
					R.string.keineinternetverbindung));
			builder.setMessage(
					getResources().getString(R.string.umherunterzuladen))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ChooseTurnierActivity.this.finish();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();

		}

		// Automatic selection takes row 0 as the tournament, so it depends on the adapter above
		// having at least one row.
		if (chooseTurnierMode == false) {
			int position = 0;
			current_turnier = listview.getItemAtPosition(position).toString()
					.trim();
			appData = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
			// The selection is only committed later together with the mode, in the branch that
			// starts SwipeTab; the dialog and finish branches leave the stored preferences
			// unchanged.
			SharedPreferences.Editor appDataEditor = appData.edit();
			appDataEditor.putString(TURNIER_PREFS_ID, current_turnier);
			// Check Internet
			isInternetPresent = cd.isConnectingToInternet();
			// closeapp is checked before connectivity, so when true it overrides both other
			// branches.
			if (closeapp == true) {
				this.finish();
			} else if (isInternetPresent == false
					&& turnierData.contains(current_turnier) == false) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				builder.setTitle(getResources().getString(
						R.string.keineinternetverbindung));
				builder.setMessage(
						getResources()
								.getString(R.string.umherunterzuladen))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										ChooseTurnierActivity.this.finish();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			} else {

				// Offline with a cached entry still continues on the cached JSON; the toast is the
				// only difference from the online path.
				if (isInternetPresent == false) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.fueraktuelleturnierdaten),
							Toast.LENGTH_SHORT).show();
				}
				turnierData = getSharedPreferences(TURNIER_PREFS_NAME,
						Context.MODE_PRIVATE);
				// Only the cache is read here; if online but nothing is cached, this is "" and
				// checkTournamentMode returns "" because the JSON parse throws.
				String jsonString = turnierData.getString(current_turnier, "");

				// The mode is committed before SwipeTab starts so that the next activity can read
				// it from appData.
				modus = checkTournamentMode(jsonString);
				appDataEditor.putString(APP_PREFS_MODUS, modus);
				appDataEditor.commit();
				Intent myIntent = new Intent(context, SwipeTab.class);
				myIntent.putExtra("chooseTurnierMode", chooseTurnierMode);
				context.startActivity(myIntent);
			}

		}

	}

	/**
	 * Same flow as the automatic selection in onCreate, but using the tapped row's position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked,
			int position, long id) {
		Log.i("HelloListView", "You clicked Item: " + id + " at position:"
				+ position);
		// Then you start a new Activity via Intent
		TextView et = (TextView) viewClicked.findViewById(R.id.list_content);
		// The trimmed row text is the key into turnierData, so it must match the name under which
		// the JSON was saved.
		current_turnier = listview.getItemAtPosition(position).toString()
				.trim();
		appData = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor appDataEditor = appData.edit();
		appDataEditor.putString(TURNIER_PREFS_ID, current_turnier);
		// Check Internet
		isInternetPresent = cd.isConnectingToInternet();
		if (closeapp == true) {
			this.finish();
		} else if (isInternetPresent == false
				&& turnierData.contains(current_turnier) == false) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			builder.setTitle(getResources().getString(
					R.string.keineinternetverbindung));
			builder.setMessage(
					getResources().getString(R.string.umherunterzuladen))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ChooseTurnierActivity.this.finish();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		} else {

			if (isInternetPresent == false) {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.fueraktuelleturnierdaten),
						Toast.LENGTH_SHORT).show();
			}
			turnierData = getSharedPreferences(TURNIER_PREFS_NAME,
					Context.MODE_PRIVATE);
			String jsonString = turnierData.getString(current_turnier, "");

			modus = checkTournamentMode(jsonString);
			appDataEditor.putString(APP_PREFS_MODUS, modus);
			appDataEditor.commit();
			Intent myIntent = new Intent(context, SwipeTab.class);
			myIntent.putExtra("chooseTurnierMode", chooseTurnierMode);
			context.startActivity(myIntent);
		}
	}

	/**
	 * Fetches the tournament for turnier_id, caches its JSON and opens SwipeTab; the body passes
	 * from the background thread to onPostExecute through the result field.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Void> {
		private ProgressDialog pd = new ProgressDialog(context);
		InputStream inputStream = null;
		String result = "";

		@Override
		protected void onPreExecute() {
			// Replaces the dialog created by the field initializer with a dark-themed one;
			// cancelling it calls cancel(true), after which AsyncTask skips onPostExecute.
			pd = new ProgressDialog(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pd.setMessage(getResources().getString(R.string.ladeturnierdaten));
			pd.setIndeterminate(true);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					MyAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = null;

			url = "https://data.example/json/json.php?id="
					+ turnier_id;

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				// http post

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// The form entity is built from an empty pair list, so the POST body is empty and
				// the id travels only in the query string.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

			} catch (UnsupportedEncodingException e) {
				Log.e("UnsupportedEncodingExc", e.toString());
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocolException", e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("IllegalStateException", e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOException", e.toString());
				e.printStackTrace();
			}
			// If the request threw, inputStream is still null, the reader constructor throws, the
			// catch below logs it and result stays "", which onPostExecute reports with a toast.
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = "0";
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so "\n" is appended to keep the body's line
					// structure in result.
					sb.append(line + "\n");
				}
				inputStream.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("StriBuild&BuffRea",
						"Error converting result " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Success is a plain substring test on the raw text; the JSON itself is not checked
			// here.
			if (result.contains("lastUpdateTime") == true) {
				modus = checkTournamentMode(result);
				SharedPreferences.Editor editor = turnierData.edit();
				editor.putString(TURNIER_PREFS_ID, current_turnier);
				// Cached under the current name so that a later offline turnierData.contains check
				// in onItemClick finds it.
				editor.putString(current_turnier, result);
				editor.putString(TURNIER_PREFS_MODUS, modus);
				editor.commit();
				pd.dismiss();
				Intent myIntent = new Intent(context, SwipeTab.class);
				context.startActivity(myIntent);
			} else {
				pd.dismiss();
				Toast.makeText(context,
						getResources().getString(R.string.turniernichtabrufbar),
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Runs the same checks as the outer checkTournamentMode; the call in onPostExecute
		 * resolves to this copy.
		 */
		public String checkTournamentMode(String response) { // returns which
																// tournament
																// modus
			String currentModus = "";
			try {
				JSONObject tdata = new JSONObject(response);
				JSONArray groups = new JSONArray("[]");

				if (tdata.has("groups")) {
					groups = tdata.getJSONArray("groups");
				}
				Boolean fromGroupStage = false;
				if (response.contains("resultFromGroupStage") == true) {
					fromGroupStage = true;
				}
				// ONLY FINAL MATCHES AVAILABLE
				if (tdata.has("finalMatches") && tdata.has("groupMatches") == false) {
					currentModus = "KOFinalOnly";
				}
				// ONLY GROUP STAGE AVAILABLE
				if (tdata.has("groupMatches") && tdata.has("finalMatches") == false
						&& tdata.has("finalGroups") == false
						&& tdata.has("numMatchDays") == false) {
					currentModus = "nGroupsOnly";
				}
				// ONLY ONE GROUP IN LEAGUE MODUS
				if (tdata.has("numMatchDays")) {
					currentModus = "OneGroup_League";
				}
				// ONLY ONE GROUP IN ONE DAY MODUS
				if (tdata.has("finalMatches") == false
						&& tdata.has("groupMatches") == false
						&& tdata.has("numMatchDays") == false) {
					currentModus = "OneGroup_OneDay";
				}
				// TWO GROUPS AND WINNER/LOSER GROUP EXISTING
				if (groups.length() == 2 && tdata.has("finalGroups") && fromGroupStage == true) {
					currentModus = "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches";
				}
				if (groups.length() == 2 && tdata.has("finalGroups") && fromGroupStage == false) {
					currentModus = "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches";
				}

				// TWO GROUPS AND ONLY FINAL MATCHES
				if (groups.length() == 2 && tdata.has("finalMatches")
						&& !tdata.has("Half???") && tdata.has("finalGroups") == false) {
					currentModus = "2Groups,allPl,Final";
				}
				// TWO GROUPS AND ONLY HALF, ALLPL AND FINAL
				if (groups.length() == 2 && tdata.has("finalMatches")
						&& tdata.has("Half???") && !tdata.has("Quart???")) {
					currentModus = "2Groups,Half-,allPl,Final";
				}
				// TWO GROUPS AND QUARTER, HALF, ALLPL AND FINAL
				if (groups.length() == 2 && tdata.has("finalMatches")
						&& tdata.has("Quart???")) {
					currentModus = "2Groups,Quarter-,Half-,allPl,Final";
				}
				// 4 GROUPS AND (QUARTER, HALF AND) FINAL
				if (groups.length() == 4 && tdata.has("finalMatches")) {
					currentModus = "4Groups,Quarter-,Half-,Pl3,Final";
				}
				// 8 GROUPS AND EIGHTS, QUARTER, HALF AND FINAL
				if (groups.length() == 8 && tdata.has("finalMatches")) {
					currentModus = "8Groups,Eights-,Quarter-,Half,Pl3,Final";
				}
				if (groups.length() == 16 && tdata.has("finalMatches")) {
					currentModus = "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return currentModus;

		}

	}

	/**
	 * Classifies tournament JSON by which keys exist and how many groups it has. The checks run in
	 * sequence with no early return, so a later match overwrites an earlier one, and "" comes back
	 * for unparseable input or when nothing matches.
	 */
	public String checkTournamentMode(String response) { // returns which
															// tournament modus
		String currentModus = "";
		try {
			JSONObject tdata = new JSONObject(response);
			// Defaults to an empty array when "groups" is absent, so every length test below then
			// sees 0.
			JSONArray groups = new JSONArray("[]");

			if (tdata.has("groups")) {
				groups = tdata.getJSONArray("groups");
			}
			Boolean fromGroupStage = false;
			// This tests the raw text, not a key, so the word appearing anywhere in the response,
			// even inside a value, sets the flag.
			if (response.contains("resultFromGroupStage") == true) {
				fromGroupStage = true;
			}
			// ONLY FINAL MATCHES AVAILABLE
			if (tdata.has("finalMatches") && tdata.has("groupMatches") == false) {
				currentModus = "KOFinalOnly";
			}
			// ONLY GROUP STAGE AVAILABLE
			if (tdata.has("groupMatches") && tdata.has("finalMatches") == false
					&& tdata.has("finalGroups") == false
					&& tdata.has("numMatchDays") == false) {
				currentModus = "nGroupsOnly";
			}
			// ONLY ONE GROUP IN LEAGUE MODUS
			if (tdata.has("numMatchDays")) {
				currentModus = "OneGroup_League";
			}
			// ONLY ONE GROUP IN ONE DAY MODUS
			if (tdata.has("finalMatches") == false
					&& tdata.has("groupMatches") == false
					&& tdata.has("numMatchDays") == false) {
				currentModus = "OneGroup_OneDay";
			}
			// TWO GROUPS AND WINNER/LOSER GROUP EXISTING
			if (groups.length() == 2 && tdata.has("finalGroups") && fromGroupStage == true) {
				currentModus = "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches";
			}
			if (groups.length() == 2 && tdata.has("finalGroups") && fromGroupStage == false) {
				currentModus = "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches";
			}

			// TWO GROUPS AND ONLY FINAL MATCHES
			if (groups.length() == 2 && tdata.has("finalMatches")
					&& !tdata.has("Half???") && tdata.has("finalGroups") == false) {
				currentModus = "2Groups,allPl,Final";
			}
			// TWO GROUPS AND ONLY HALF, ALLPL AND FINAL
			if (groups.length() == 2 && tdata.has("finalMatches")
					&& tdata.has("Half???") && !tdata.has("Quart???")) {
				currentModus = "2Groups,Half-,allPl,Final";
			}
			// TWO GROUPS AND QUARTER, HALF, ALLPL AND FINAL
			if (groups.length() == 2 && tdata.has("finalMatches")
					&& tdata.has("Quart???")) {
				currentModus = "2Groups,Quarter-,Half-,allPl,Final";
			}
			// 4 GROUPS AND (QUARTER, HALF AND) FINAL
			if (groups.length() == 4 && tdata.has("finalMatches")) {
				currentModus = "4Groups,Quarter-,Half-,Pl3,Final";
			}
			// 8 GROUPS AND EIGHTS, QUARTER, HALF AND FINAL
			if (groups.length() == 8 && tdata.has("finalMatches")) {
				currentModus = "8Groups,Eights-,Quarter-,Half,Pl3,Final";
			}
			// Any group count other than 2, 4, 8 or 16 keeps whatever an earlier check set.
			if (groups.length() == 16 && tdata.has("finalMatches")) {
				currentModus = "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentModus;

	}

	/**
	 * Back starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an
	 * existing SplashActivity in the task, and passes a "close" extra instead of finishing only
	 * this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(getApplicationContext(),
				SplashActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("close", "close");
		startActivity(myIntent);
	}

	/**
	 * "Alle" Modus
	 */
	private class MyAsyncTask_alleTurniereLaden extends
			AsyncTask<String, String, Void> {
		/**
		 * Fetches each id in id_list in turn on the background thread, appends each name to
		 * turniername_list and caches its JSON; onPostExecute then saves the list and rebinds the
		 * ListView.
		 */
		private ProgressDialog pd = new ProgressDialog(context);
		InputStream inputStream = null;
		String result = "";

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pd.setMessage(getResources().getString(R.string.ladeturnierdaten));
			pd.setIndeterminate(true);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					MyAsyncTask_alleTurniereLaden.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = null;
			// Requests run one after another; result and inputStream are fields shared by all
			// iterations, so a failed read leaves the previous body in result.
			for (String id : id_list) {
				url = "https://data.example/json/json.php?id=" + id;

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				try {
					// http post

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();

				} catch (UnsupportedEncodingException e) {
					Log.e("UnsupportedEncodingExc", e.toString());
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					Log.e("ClientProtocolException", e.toString());
					e.printStackTrace();
				} catch (IllegalStateException e) {
					Log.e("IllegalStateException", e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("IOException", e.toString());
					e.printStackTrace();
				}
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					inputStream.close();
					result = sb.toString();
				} catch (Exception e) {
					Log.e("StriBuild&BuffRea",
							"Error converting result " + e.toString());
				}
				if (result.contains("name") == true) { // Turnier erfolgreich
														// geladen
					try {
						// The id is recorded before parsing, so it stays in id_list_updated even
						// if getString("name") throws.
						id_list_updated.add(id);
						JSONObject jo = new JSONObject(result);
						String turniername = jo.getString("name");
						// unescapeHtml4 turns HTML entities back into characters, e.g. "Cup &amp;
						// Co" becomes "Cup & Co", and that decoded text is both the list entry and
						// the cache key.
						turniername = StringEscapeUtils
								.unescapeHtml4(turniername);
						turniername_list.add(turniername);
						SharedPreferences.Editor editor = turnierData.edit();
						// Same key scheme as MyAsyncTask: the tournament name maps to its raw JSON
						// response.
						editor.putString(turniername, result);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (result.contains("name") == true) { // Turnier erfolgreich
													// geladen (nur das neueste
													// Turnier wird beachtet)
				Gson gson = new Gson();
				// Writing the whole list back to "turnier_list" lets onCreate rebuild the rows
				// later without network access.
				String turniername_listJSON = gson
						.toJson(turniername_list);
				appData = getSharedPreferences(APP_PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor appDataEditor = appData.edit();
				appDataEditor.putString("turnier_list", turniername_listJSON);
				appDataEditor.commit();

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context, R.layout.item_turnier,
						R.id.list_content, turniername_list);

				// Assign adapter to ListView
				ListView listview = (ListView) findViewById(R.id.lv_ids);
				listview.setAdapter(adapter);
				// ListView Item Click Listener
				listview.setOnItemClickListener(ChooseTurnierActivity.this);

				pd.dismiss();

			}

		}

	}
}
