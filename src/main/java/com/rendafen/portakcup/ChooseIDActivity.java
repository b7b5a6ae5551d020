/*
 * Reads a typed tournament id and saves it as the only entry of appData's id_list. It then fetches
 * that tournament's JSON on a background thread and, when the body mentions "name", stores the
 * body in turnierData under the decoded name and makes that name the only entry of turnier_list.
 * onClick sets turnier_id and commits id_list before starting the task, and the task reads
 * turnier_id, so each fetch follows a click. If the check passes, the screen opens
 * ChooseTurnierActivity with chooseTurnierMode false; if not, it shows a short toast.
 */
package com.rendafen.portakcup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tournament id is typed here. The button saves it as id_list, downloads that tournament, stores
 * it as SplashActivity does and opens it through ChooseTurnierActivity.
 */
public class ChooseIDActivity extends Activity implements View.OnClickListener {

    /**
     * AppHarness opens the same preference files by these literal names, so the two must stay
     * equal.
     */
    public static final String TURNIER_PREFS_NAME = "turnierData";
    public static final String APP_PREFS_NAME = "appData";

    private SharedPreferences turnierData;
    private SharedPreferences appData;
    private Context context;

    private Button btn_id;
    private EditText et_id;
    /**
     * Written by onClick before execute, then read by the background task when it builds the URL.
     */
    private String turnier_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_choose_id);

        context = this;
        turnierData = getSharedPreferences(TURNIER_PREFS_NAME, MODE_PRIVATE);
        appData = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);

        et_id = (EditText) findViewById(R.id.et_id);
        btn_id = (Button) findViewById(R.id.btn_id);
        btn_id.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed so spaces around the typed id don't reach the URL; an empty field still goes
        // ahead with a request that has no id.
        turnier_id = et_id.getText().toString().trim();
        ArrayList<String> id_list = new ArrayList<>();
        id_list.add(turnier_id);
        // Replaces id_list with a one-element JSON array, e.g. ["42"] for input 42, dropping ids
        // saved before; commit writes synchronously before the download starts.
        appData.edit().putString("id_list", new Gson().toJson(id_list)).commit();
        new MyAsyncTask().execute();
    }

    /**
     * Fetches the JSON for turnier_id. A body that holds "name" is stored under the unescaped name
     * and the list of names; anything else shows turniernichtabrufbar.
     */
    private class MyAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * Starts empty, so a failed request leaves nothing containing "name", which sends
         * onPostExecute to the toast. Written on the worker thread and read on the main thread in
         * onPostExecute.
         */
        String result = "";

        @Override
        protected Void doInBackground(String... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The base comes from appData's json_url, falling back to the built-in address;
                // the tests point json_url at a local server. The id is appended as typed.
                HttpPost httppost = new HttpPost(appData.getString("json_url", "https://www.meinturnierplan.de/json/json.php?id=") + turnier_id);
                // An empty form body: the request is a POST with no parameters.
                httppost.setEntity(new UrlEncodedFormEntity(new ArrayList<NameValuePair>()));
                result = EntityUtils.toString(httpclient.execute(httppost).getEntity(), "utf-8");
            } catch (IOException e) {
                // On an IO failure result stays empty and both the storing below and the chooser
                // are skipped.
                Log.e("IOException", e.toString());
            }
            // A substring check on the raw body; the JSONObject below then reads the actual field.
            if (result.contains("name")) {
                try {
                    // HTML entities are decoded, so a server name "Hallenturnier Test &amp; Co" is
                    // stored under the key "Hallenturnier Test & Co", the key JobsTest looks up.
                    String name = StringEscapeUtils.unescapeHtml4(new JSONObject(result).getString("name"));
                    turnierData.edit().putString(name, result).commit();
                    ArrayList<String> turniername_list = new ArrayList<>();
                    turniername_list.add(name);
                    appData.edit().putString("turnier_list", new Gson().toJson(turniername_list)).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Repeats doInBackground's check, so the screen chosen matches whether anything was
            // stored.
            if (result.contains("name")) {
                Intent i = new Intent(context, ChooseTurnierActivity.class);
                // With false the chooser opens the first listed tournament by itself instead of
                // waiting for a tap, as JobsTest checks.
                i.putExtra("chooseTurnierMode", false);
                startActivity(i);
            } else {
                Toast.makeText(context, getResources().getString(R.string.turniernichtabrufbar), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
