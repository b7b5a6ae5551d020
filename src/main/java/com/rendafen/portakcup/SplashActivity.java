/*
 * Shows a splash screen for two seconds, then picks the next screen from an intent extra, the size
 * of a built-in id list, network availability and a tournament-name list saved by an earlier run.
 * When online, it clears the turnierData preferences and downloads one JSON body per id on a
 * background task. Each body is stored under its unescaped tournament name, and the names are
 * saved as a JSON array under "turnier_list" in appData. Only after that list is saved does it
 * open ChooseTurnierActivity. The fragments in this document look up a body by the name held under
 * "current_turnier" in appData.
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
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    public static final String TURNIER_PREFS_NAME = "turnierData";
    public static final String APP_PREFS_NAME = "appData";
    /**
     * Used both as the intent extra key and as its expected value; SwipeTab sends it so that this
     * activity finishes instead of loading again.
     */
    public static final String CLOSE_APP = "close";

    private SharedPreferences turnierData;
    private SharedPreferences appData;
    private Context context;
    private Boolean isInternetPresent = false;
    ConnectionDetector cd;

    /**
     * Ids of the tournaments to download; its size selects the mode flags in onCreate.
     */
    private ArrayList<String> id_list;

    private Boolean alleLogosLaden;

    private String logourl_begin="https://www.meinturnierplan.de/userimages/x32/";
    private String logourl_end=".png";

    private Boolean outOfDate=false;

    private String TURNIER_PREFS_ID="current_turnier";

    private String turniername_listJSON;

    private String lastUpdateTime_new="0";

    /**
     * Set once in onCreate from id_list's size: exactly one id turns both off, no id selects the
     * id-entry screen, and several ids enable choosing among tournaments.
     */
    private Boolean chooseTurnierMode;
    private Boolean chooseIdMode;

    private String modus;
    private String TURNIER_PREFS_MODUS="modus";

    private boolean closeapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_splash);

        turnierData = getSharedPreferences(TURNIER_PREFS_NAME, MODE_PRIVATE);
        appData = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);

        id_list = new ArrayList<>();
        id_list.add("1569331640");
        // With the single id added just above, size is 1, so both mode flags become false.
        if(id_list.size()==1){chooseTurnierMode=false;chooseIdMode=false;}
        else if(id_list.size()<1){chooseTurnierMode=false;chooseIdMode=true;}
        else{chooseTurnierMode=true;chooseIdMode=false;}
        alleLogosLaden=false;

        // The id list is written as a JSON array under "id_list" on every start; commit writes it
        // synchronously.
        SharedPreferences.Editor appDataEditor = appData.edit();
        String id_listJSON = new Gson().toJson(id_list);
        appDataEditor.putString("id_list",id_listJSON);
        appDataEditor.commit();

        context = this;
        // Empty when no earlier download has saved a name list; the offline branches below depend
        // on this.
        turniername_listJSON = appData.getString("turnier_list", "");

        cd = new ConnectionDetector(getApplicationContext());

        // closeapp is true only when the extra is present and equals "close"; any other value, or
        // no extra, leaves it false.
        if(getIntent().hasExtra(CLOSE_APP)){String command = getIntent().getStringExtra(CLOSE_APP); if(command.equals(CLOSE_APP)){closeapp=true;}}else{closeapp=false;}

        // splash screen ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked when the delay ends, not at creation, so a connection
                // that comes up during the splash counts.
                isInternetPresent = cd.isConnectingToInternet();
               // Branches are tried in order: close request, id-entry mode, offline with nothing
               // saved, offline with saved names, and otherwise an online download.
               if(closeapp){finish();}
               else if(chooseIdMode){
                    Intent toChoose = new Intent(context, ChooseIDActivity.class);
                   context.startActivity(toChoose);}
                else if(!isInternetPresent && turniername_listJSON.equals("")) { // no internet, keine erfolgreichen turniere zu laden
                    // The dialog cannot be cancelled, and its only button finishes the activity,
                    // because there is no stored data to show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    builder.setTitle(getResources().getString(R.string.keineinternetverbindung));
                    builder.setMessage(getResources().getString(R.string.umherunterzuladen))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else if(!isInternetPresent && !turniername_listJSON.equals("")){  // no internet, turniere vorhanden
                    // Offline with a saved list: the chooser works from the bodies stored by the
                    // last download, and a short toast is shown alongside.
                    Intent i = new Intent(context, ChooseTurnierActivity.class);
                    i.putExtra("chooseTurnierMode", chooseTurnierMode);
                    context.startActivity(i);
                    Toast.makeText(context, getResources().getString(R.string.fueraktuelleturnierdaten), Toast.LENGTH_SHORT).show();

                }
                else{  // internet vorhanden, turniere neu laden
                    // All stored tournament bodies are removed before downloading, so names the
                    // server no longer returns do not linger. The name list in appData stays until
                    // onPostExecute overwrites it.
                    SharedPreferences.Editor turnierDataEditor = turnierData.edit();
                    turnierDataEditor.clear();
                    turnierDataEditor.commit();
                    new MyAsyncTask_alleTurniereLaden().execute();
                }

            }
        }, SPLASH_TIME_OUT);
    }



    @Override
    public void onBackPressed(){}
    /**
     * Delay in milliseconds before the runnable posted in onCreate runs.
     */
    private static int SPLASH_TIME_OUT = 2000;

    /**
     * Downloads each id's JSON one after another on the background thread, then opens the chooser
     * on the UI thread. The fields result and inputStream carry over from one loop pass to the
     * next.
     */
    private class MyAsyncTask_alleTurniereLaden extends AsyncTask<String, String,Void> {
        private ProgressDialog pDialog = new ProgressDialog(SplashActivity.this.context);
        InputStream inputStream= null;
        /**
         * Holds the body of the most recent read. onPostExecute checks it, so with several ids
         * only the last read decides whether the chooser opens.
         */
        String result = "";
        private String jsonUrl;
        /**
         * Names in download order; duplicates are kept.
         */
        private ArrayList<String> turniername_list = new ArrayList<>();
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(String... params) {


            Iterator<String> idListIterator = id_list.iterator();
            while(idListIterator.hasNext()){
                // A "json_url" value in appData replaces the default base, and the id is appended
                // as it is, with no separator or encoding.
                jsonUrl=appData.getString("json_url", "https://www.meinturnierplan.de/json/json.php?id=")+idListIterator.next();
                // An empty form body is posted, so the id travels only in the query string.
                ArrayList<NameValuePair> dataToSend = new ArrayList<>();
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(jsonUrl);
                    httppost.setEntity(new UrlEncodedFormEntity(dataToSend));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                }  catch (UnsupportedEncodingException e){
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
                    // Reads the body as UTF-8 line by line and rejoins the lines with "\n". Any
                    // exception here, including a null stream, is logged, and result keeps its
                    // previous value.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream,"utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    result = sb.toString();
                } catch (Exception e) {
                    Log.e("StriBuild&BuffRea", "Error converting result "
                            + e.toString());
                }

                // A plain substring test on the raw text skips bodies that cannot hold a
                // tournament before they are parsed; a JSONException skips only this id.
                if(result.contains("name")){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // HTML entities are unescaped, e.g. "&amp;" becomes "&". This name is both
                        // the turnierData key and the list entry. Two tournaments with the same
                        // name leave one stored body but two list entries.
                        String name = StringEscapeUtils.unescapeHtml4(jsonObject.getString("name"));       // zum speichern als hashmap und arraylist
                        turniername_list.add(name);
                        SharedPreferences.Editor turnierDataEditor = turnierData.edit();
                        turnierDataEditor.putString(name, result);
                        turnierDataEditor.commit();

                    }
                    catch(JSONException e){e.printStackTrace();}
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread. If the last body lacked "name", nothing is saved or started,
            // and the splash screen stays up.
            if(result.contains("name")) {
            // This local shadows the activity field of the same name, and that field keeps the
            // value read in onCreate.
            String turniername_listJSON = new Gson().toJson(turniername_list);
            SharedPreferences.Editor appDataEditor = appData.edit();
            appDataEditor.putString("turnier_list", turniername_listJSON);
            appDataEditor.commit();
                Intent i = new Intent(context, ChooseTurnierActivity.class);
                // The chooser receives the mode flag under the same key that SwipeTab reads.
                i.putExtra("chooseTurnierMode", chooseTurnierMode);
                context.startActivity(i);
            }
        }
    }



}
