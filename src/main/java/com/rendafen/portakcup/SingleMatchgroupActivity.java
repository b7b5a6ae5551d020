/*
 * Shows one tournament's matches for a group, a match day, the knockout stage or all matches,
 * together with the matching rank table, using tournament JSON cached in SharedPreferences.
 * onCreate reads the group and title from the intent and maps the stored mode string to a view
 * behaviour. It then passes the cached JSON of the current tournament to showOfflineData, whose
 * getSpieleFromJSON builds the match list and, as a side effect, fills the rank table list. A
 * refresh downloads each tournament in the stored id list on a background task, stores each one
 * under its name, and re-parses the current one only when all of them arrived. The spielgruppe
 * field is shared state: the intent and the mode set it, parsing may shift it, and the refresh
 * task resets it from the intent before parsing again. Tapping a match offers to create a calendar
 * event from that row's texts.
 */
package com.rendafen.portakcup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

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

/**
 * The activity is its own click listener for the refresh button; its touch callback never consumes
 * an event.
 */
public class SingleMatchgroupActivity extends Activity implements View.OnClickListener, View.OnTouchListener{

    //Buttons und Tabellenköpfe
    private Button btn_aktualisieren;
    private TableLayout tableLayout1;
    private TableRow tableRow1;
    /**
     * The gt_ cells are looked up in a copy of the rank-row layout that onCreate inflates without
     * a parent. getSpieleFromJSON hides them together with the matching tv_ header cells.
     */
    private TextView gt_pkt;
    private TextView gt_s;
    private TextView gt_u;
    private TextView gt_n;
    private TextView gt_sp;
    private TextView gt_t;
    private TextView gt_td;
    /**
     * These are the header cells of the rank table. getSpieleFromJSON sets one to GONE when a row
     * lacks that statistic, and nothing in this class sets them visible again, so a column hidden
     * once stays hidden for the life of this activity.
     */
    private TextView tv_pkt;
    private TextView tv_s;
    private TextView tv_u;
    private TextView tv_n;
    private TextView tv_sp;
    private TextView tv_t;
    private TextView tv_td;

    //ListView für gruppenabh. Spiele & Tabelle
    private ListView lv;
    /**
     * Receives a SimpleAdapter of rank rows built in getSpieleFromJSON, while lv holds the match
     * rows.
     */
    private ListView listview_grouptable;

    //für Kalendereintrag extra Dauer
    private int duration;

    public final static String APP_PREFS_NAME = "appData";
    public final static String APP_PREFS_MODUS = "modus";
    public final static String TURNIER_PREFS_NAME = "turnierData";
    private String current_turnier;
    /**
     * Key in appData whose value is the current tournament's name; that name is in turn the key
     * under which turnierData holds the tournament's JSON.
     */
    private String TURNIER_PREFS_ID = "current_turnier";
    /**
     * App-wide preferences: the id list, the mode string, the download base address, the current
     * tournament name and the stored list of tournament names.
     */
    private SharedPreferences appData;
    /**
     * Holds one entry per tournament name with its raw JSON, plus Base64 logo strings keyed by
     * logoId that are read when building flags.
     */
    private SharedPreferences turnierData;

    //fuer Tipspiel
    private String TAG_TIPM1 ="match_team_1_bet";
    /**
     * JSON keys of the player's bets on a match; a match without them shows "-".
     */
    private String TAG_TIPM2 = "match_team_2_bet";

    //für Load-Indikator
    private ProgressDialog pd;
    /**
     * onCreate maps this string to modusNr, while the refresh task only reads it again and applies
     * no mapping.
     */
    private String modus;
    private String TURNIER_PREFS_MODUS = "modus";

    //*****************************
    private ArrayList<String> id_list;
    private ArrayList<String> turniername_list;
    private ArrayList<String> groupnames;

    private ArrayList<Bitmap> logo_strings;
    /**
     * Scratch value reused per match for groupId and then for matchDay, each compared with
     * spielgruppe right after it is read.
     */
    private int groupId;

    //Titel der Ansicht
    private String text;

    //Kontext für Custom Dialog nötig
    private Context context;

    //Adapter für ListView
    private SingleMatchgroupGroupGamesAdapter adapter;

    //Spieldaten
    private List<Spiel> soccer_games;
    /**
     * A new Spiel is created for every match, so each list entry is a distinct object.
     */
    private Spiel spiel;

    //Toolbar Refresh Knopf
    private Menu optionsMenu;

    private HashMap<String, String> mapping;

    //Gruppe aus dem Intent
    private int spielgruppe;
    /**
     * True only for mode OneGroup_League. In that mode no group rank rows are built unless
     * spielgruppe is -2.
     */
    private Boolean liga;

    //Internetverfügbarkeit Flags
    ConnectionDetector cd;
    /**
     * Holds the result of the most recent connectivity check made by refresh.
     */
    Boolean isInternetPresent = false;

    /**
     * Create-Methode
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_matchesofgroups);
        // The extra "Gruppe" selects what is shown: -2 for the game list, -1 for the knockout
        // stage, 0 and above for a group or match-day index. A missing extra gives 5, and the mode
        // switch below and getSpieleFromJSON may change the value afterwards.
        Intent intent = getIntent();
        text = intent.getStringExtra("Titel");
        spielgruppe = intent.getIntExtra("Gruppe",5);
        //Gruppe = gruppenabh. Spiel (zu der der Knopf gedrückt wurde), -1 für KO-Phase

        //Buttons
        btn_aktualisieren = (Button) findViewById(R.id.btn_aktualisieren);

        tableRow1 = (TableRow) findViewById(R.id.tableRow1);
        tv_sp = (TextView) findViewById(R.id.tv_sp);
        tv_t = (TextView) findViewById(R.id.tv_t);
        tv_td = (TextView) findViewById(R.id.tv_td);
        tv_pkt = (TextView) findViewById(R.id.tv13);
        tv_s = (TextView) findViewById(R.id.tv14);
        tv_u = (TextView) findViewById(R.id.tv15);
        tv_n = (TextView) findViewById(R.id.tv16);

        btn_aktualisieren.setOnClickListener(this);

        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated only to reach the gt_ cells of the row layout; this view is never added to the
        // screen here.
        final View convertView = inflater.inflate(R.layout.activity_grouptable_item, null);

        gt_pkt = (TextView) convertView.findViewById(R.id.gt_pkt);
        gt_s = (TextView) convertView.findViewById(R.id.gt_s);
        gt_u = (TextView) convertView.findViewById(R.id.gt_u);
        gt_n = (TextView) convertView.findViewById(R.id.gt_n);
        gt_sp = (TextView) convertView.findViewById(R.id.gt_sp);
        gt_t = (TextView) convertView.findViewById(R.id.gt_t);
        gt_td = (TextView) convertView.findViewById(R.id.gt_td);

        //Abspeichern ListView Strings
        appData = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        // The id list is stored as a Gson JSON array of strings, and the refresh task downloads
        // one tournament for each entry.
        String id_liste = appData.getString( "id_list", "leer");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<String> type, which a plain
        // class literal would lose to erasure.
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        id_list = gson.fromJson(id_liste, type);
        liga = false;

        ActionBar actionbar = getActionBar();
        actionbar.setTitle(text);

        lv = (ListView) findViewById(R.id.lv_singlematchgroup);
        listview_grouptable = (ListView) findViewById(R.id.listview_grouptable);
        tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);

        //Wenn auf SpielListe gedrückt
        if(spielgruppe == -2) {
            // With -2 the match list is hidden, so only the rank table area stays visible.
            lv.setVisibility(View.GONE);
        }

        // Kept for the dialog builder, the toasts and the refresh task, because inside the
        // listener and the task "this" refers to those objects, not to the activity.
        context = this;

        //Methode die bei click auf die Items durchgeführt wird --> Kalendereintrag
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {

                // Calendar values are read back from the tapped row's views, so the event gets
                // exactly the texts the row displays.
                TextView tv_spielort = (TextView) view.findViewById(R.id.spiel_ort);
                final String kalender_spielort = tv_spielort.getText().toString();

                TextView tv_spielzeit = (TextView) view.findViewById(R.id.betView_text_t2);
                String str_spielzeit_extended = tv_spielzeit.getText().toString();
                // The row's time text starts with the 14-character date produced by the date
                // helper, "DD.MM.YY hh:mm", followed by the match header; a text shorter than 14
                // characters makes substring throw.
                final String kalender_spielzeit = str_spielzeit_extended.substring(0,14);

                TextView tv_team1 = (TextView) view.findViewById(R.id.spiele_m1);
                final String kalender_team1 = tv_team1.getText().toString();

                TextView tv_team2 = (TextView) view.findViewById(R.id.spiele_m2);
                final String kalender_team2 = tv_team2.getText().toString();

                // Only the positive button acts; the negative button and dismissing the dialog
                // create nothing.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                // The pattern matches the 14-character prefix cut above.
                                // SimpleDateFormat places a two-digit yy year within 80 years
                                // before and 20 years after the current time.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
                                Date date = null;
                                try {
                                    // An unparseable text ends in the catch below with only a
                                    // stack trace, and no calendar screen opens.
                                    date = formatter.parse(kalender_spielzeit);
                                    long millisec = date.getTime();
                                    System.out.println("Date in milli :: " + millisec);

                                    // ACTION_EDIT with the event item type asks a calendar app to
                                    // open its event editor with these extras prefilled, and the
                                    // user still confirms the event there.
                                    Intent intent = new Intent(Intent.ACTION_EDIT);
                                    intent.setType("vnd.android.cursor.item/event");
                                    intent.putExtra("beginTime", millisec);

                                    intent.putExtra("eventLocation", kalender_spielort);
                                    // duration is in minutes, so it is converted to milliseconds:
                                    // a duration of 20 adds 20*60*1000 = 1,200,000 ms after the
                                    // start; a duration of 0 gives an event with no length.
                                    intent.putExtra("endTime", millisec+duration*60*1000);

                                    // The event title joins both team names with the German word
                                    // "gegen".
                                    intent.putExtra("title", kalender_team1 + " gegen "+ kalender_team2);
                                    startActivity(intent);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //Nichts tun bei nein
                                break;
                        }
                    }
                };

                // Strings come from resources, and the same listener serves both buttons by
                // switching on "which".
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(R.string.spielinkalender)).setPositiveButton(getResources().getString(R.string.ja), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.abbrechen), dialogClickListener).show();
            }
        });

        // Created once here; refresh asks it about connectivity before each download.
        cd = new ConnectionDetector(getApplicationContext());

        //Abspeichern ListView Strings
        appData = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        // Both stores are private preference files of this app; appData is fetched again just
        // above with the same name.
        turnierData = getSharedPreferences(TURNIER_PREFS_NAME, MODE_PRIVATE);

        //Modusabfrage für zu zeigende Gruppe allgemeingültig
        modus = appData.getString(APP_PREFS_MODUS, "leer");
        // modusNr groups mode strings into view behaviours; only 0 (KO final only) and 2 (league)
        // change anything below.
        int modusNr = -1;
        // A missing mode is read as "leer", which matches no case and leaves modusNr at -1.
        switch(modus) {
            case "OneGroup_League":
                modusNr=2;
                break;
            case "OneGroup_OneDay":
                modusNr=3;
                break;
            case "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches":
                modusNr=4;
                break;
            case "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches":
                modusNr=4;
                break;
            case "KOFinalOnly":
                modusNr=0;
                break;
            case "nGroupsOnly":
                modusNr=1;
                break;
            case "2Groups,allPl,Final":
                modusNr=6;
                break;
            case "2Groups,Half-,allPl,Final":
                modusNr=7;
                break;
            case "2Groups,Quarter-,Half-,allPl,Final":
                modusNr=8;
                break;
            case "4Groups,Quarter-,Half-,Pl3,Final":
                modusNr=9;
                break;
            case "8Groups,Eights-,Quarter-,Half,Pl3,Final":
                modusNr=10;
                break;
            case "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final":
                modusNr=11;
                break;
            default:
                break;
        }

        //Modusabfrage für zu zeigende Gruppe je nach Modus
        switch (modusNr){
            // KOFinalOnly always shows the knockout stage, whatever group the intent named.
            case 0:
                spielgruppe = -1;
                break;
            case 2:
                liga = true;
                // In a league the table header layout is hidden, except for the game list (-2),
                // which still shows the first group table.
                if(spielgruppe != -2) {
                    tableLayout1.setVisibility(View.GONE);
                }
                //spielgruppe stehen lassen!!
                break;
            default:
                break;
        }

        // The comparison is against the literal title text. For this title, getSpieleFromJSON also
        // stops filtering matches by group or match day.
        if(text.equals("Alle Spiele")){
            tableLayout1.setVisibility(View.GONE);
        }

        //OfflineFunktion und Anzeige anfuegen
        current_turnier = appData.getString(TURNIER_PREFS_ID, "leer");
        // "leer" marks a missing value for both the name and the JSON. With no stored JSON a toast
        // asks for a restart, and both lists stay empty until a refresh succeeds.
        String offline_data = turnierData.getString(current_turnier, "leer");
        if(offline_data.equals("leer")){
            Toast.makeText(context, getResources().getString(R.string.bitteneustarten), Toast.LENGTH_SHORT).show();
        }
        else{
            // Parses the cached JSON right away, so the screen fills without any network access.
            showOfflineData(offline_data);
        }

    }

    /**
     * MenuOptions get
     * ActionBar Aktualisieren Knopf
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that setRefreshActionButtonState can find the refresh item; until this runs the
        // field is null and that method does nothing.
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * MenuOptions selected
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar refresh item takes the same path as the on-screen button.
        switch (item.getItemId()) {
            case (R.id.menu_refresh):
                refresh();
                return true;

            default: break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bool um den Refresh Knopf auf success oder pending
     * @param on
     */
    public void setRefreshActionButtonState(boolean on) {
        // The menu and the item may not exist yet; in either case the call is a no-op.
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (on) {
                    // Swapping in the indeterminate progress layout as the item's action view
                    // shows a spinner in its place, and null restores the normal item.
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * Aktualisieren-Knopf
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Only the refresh button is wired to this listener in onCreate.
        if(view.getId()==R.id.btn_aktualisieren){
            refresh();
        }

    }

    /**
     * Each downloaded tournament replaces its stored data; what a failed download would replace
     * stays, as do the stored logos.
     */
    public void refresh(){
        // Checked on every call, so losing the connection after onCreate is still noticed.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent){
            //Callback um Turnier zu laden, abspeichern und anzuzeigen - nur für Spiele gedacht, nicht für zugehörige Gruppentabelle
            setRefreshActionButtonState(true);
            // An AsyncTask instance runs only once, so each refresh creates a new one.
            new MyAsyncTask_alleTurniereLaden().execute();
        }
        else{
            // Without a connection the stored data stays on screen unchanged.
            Toast.makeText(context, getResources().getString(R.string.keineinternetverbindung) , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turnier wird online geladen, um es lokal zu speichern und neu anzuzeigen
     */
    private class MyAsyncTask_alleTurniereLaden extends AsyncTask<String, String, Void> {

        /**
         * This first dialog is replaced in onPreExecute by a dark-themed one and is never shown.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);
        /**
         * These two fields are shared by every pass of the download loop.
         */
        InputStream inputStream = null;
        String result = "";
        /**
         * Names of the tournaments that downloaded and parsed in this run. It shadows the activity
         * field of the same name, and onPostExecute compares its size with id_list.
         */
        private ArrayList<String> turniername_list = new ArrayList<>();

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible while the
         * downloads run.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            progressDialog.setMessage(getResources().getString(R.string.ladeturnierdaten));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // Cancelling the dialog cancels the task; cancel(true) may interrupt the download
            // thread, and AsyncTask then calls onCancelled instead of onPostExecute.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    MyAsyncTask_alleTurniereLaden.this.cancel(true);
                }
            });
        }


        /**
         * Runs off the UI thread and writes only to task fields and SharedPreferences; every view
         * change is left to onPostExecute.
         */
        protected Void doInBackground(String... params) {

            // inputStream and result are fields shared by every loop pass, so each pass starts
            // without the previous one's.
            for(String turnier_id : id_list){
                inputStream = null;
                result = "";
                // The base address comes from appData when it is stored, else from the built-in
                // default, and the tournament id is appended to it as-is.
                String url_select = appData.getString("json_url", "https://www.meinturnierplan.de/json/json.php?id=")+turnier_id;
                // An empty parameter list, so the POST body carries no form fields and the id
                // travels only in the address.
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

                // Eventuell kommt kein gültiger Code zurueck - also Try Catch
                try {
                    // A new client is created for each id; any failure in this block is only
                    // logged and leaves inputStream null.
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url_select);
                    httpPost.setEntity(new UrlEncodedFormEntity(param));
                    // The HTTP status is not checked, so an error page body is read like any other
                    // response.
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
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
                    // After a failed request inputStream is null, the reader throws, the generic
                    // catch logs it and result stays empty, so this id is skipped below. Each line
                    // gets a newline back as it is appended.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }

                    // The stream is closed only when reading succeeded; a read error skips this
                    // line and goes to the catch.
                    inputStream.close();
                    result = stringBuilder.toString();

                } catch (Exception e) {
                    Log.e("StriBuild&BuffRea", "Error converting result " + e.toString());
                }

                // A cheap text check before parsing: a body without the word "name" is dropped
                // without a JSON attempt, and that id then counts as not loaded.
                if(result.contains("name")){
                    try {
                        JSONObject turnier_name_jobj = new JSONObject(result);
                        // The unescaped name becomes the storage key, so two tournaments with the
                        // same name overwrite one stored entry and appear twice in the list.
                        String turnier_name = StringEscapeUtils.unescapeHtml4(turnier_name_jobj.getString("name"));
                        turniername_list.add(turnier_name);

                        //Jedes Turnier lokal speichern
                        SharedPreferences.Editor editor = turnierData.edit();
                        editor.putString(turnier_name, result);
                        // commit writes synchronously, and here that happens on the background
                        // thread.
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns normally.
         */
        protected void onPostExecute(Void voidnull) {
            // Success only when every tournament in id_list was loaded and stored; the progress
            // dialog and the refresh indicator end either way.
            if(turniername_list.size() == id_list.size()) {
                //Liste mit Turniernamen abspeichern
                Gson gson = new Gson();
                // Stored under turnier_list as a Gson JSON array of names, in download order.
                String json_turnier_list = gson.toJson(turniername_list);
                SharedPreferences.Editor editor = appData.edit();
                editor.putString("turnier_list", json_turnier_list);
                editor.commit();

                //json Objekt, den Modus und TurnierId auslesen und übertragen
                current_turnier = appData.getString(TURNIER_PREFS_ID, "leer");
                turnierData = getSharedPreferences(TURNIER_PREFS_NAME, MODE_PRIVATE);
                String offline_data = turnierData.getString(current_turnier, "leer");
                modus = appData.getString(APP_PREFS_MODUS, "leer");

                Intent intent = getIntent();
                // getSpieleFromJSON can subtract 2 from spielgruppe when it picks a final rank
                // table, so reloading the intent value first keeps a second parse from shifting
                // the index again, e.g. 3 would become 1 and then -1.
                spielgruppe = intent.getIntExtra("Gruppe", 5);

                // A fresh adapter replaces the match list, and getSpieleFromJSON rebuilds the rank
                // table list as well during the same call.
                adapter = new SingleMatchgroupGroupGamesAdapter(context, getSpieleFromJSON(offline_data));
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                Toast.makeText(context, getResources().getString(R.string.spieldatenaktualisiert), Toast.LENGTH_SHORT).show();
            }
            else{
                // Any count mismatch ends here, for example 2 of 3 ids loaded; neither the name
                // list nor the screen is updated.
                Toast.makeText(context, getResources().getString(R.string.turniernichtabrufbar), Toast.LENGTH_SHORT).show();
            }
            // Runs on both branches, so the spinner and the dialog end after every completed run.
            setRefreshActionButtonState(false);
            progressDialog.dismiss();
        }

    }

    /**
     * Methode welche die erfolgte abspeicherung der Turnierdaten benutzt um diese anzuzeigen -
     * aktualisiert die dargestellten Daten auf den aktuellen Stand.
     *
     * @param result
     */
    public void showOfflineData(String result){

        // Builds a new adapter on each call instead of updating the existing one.
        adapter = new SingleMatchgroupGroupGamesAdapter(context, getSpieleFromJSON(result));
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    /** Liest die abgelegten JSON Daten des Turniers aus, baut daraus die Liste der Spiele
     * und füllt nebenbei die Tabelle der gewählten Gruppe **/
    public List<Spiel> getSpieleFromJSON(String result) {

        // A new list on every call. It is returned even when parsing stops early, so a JSON error
        // yields the matches built up to that point.
        soccer_games = new ArrayList<>();

        //Spieldauer für Kalender Start-Stop-Zeit rein
        JSONObject jObj2 = null;
        try {
            // Text that is not a JSON object throws here, so the method returns an empty list and
            // leaves the rank table untouched.
            jObj2 = new JSONObject(result);

            //Spieldauer lesen
            if (jObj2.has("groupMatchDuration")){
                // Minutes used for calendar end times; when the key is absent, duration keeps its
                // earlier value, which is 0 on first use.
                duration = jObj2.getInt("groupMatchDuration");
            }

            //groupMatches ist optional
            JSONArray jArrayGroupMatches = new JSONArray("[]");
            if(jObj2.has("groupMatches")) {
                jArrayGroupMatches = jObj2.getJSONArray("groupMatches");
            }
            JSONArray jArrayFinalMatches = new JSONArray("[]");
            if(jObj2.has("finalMatches")) {
                jArrayFinalMatches = jObj2.getJSONArray("finalMatches");
            }

            // teams and fields are required, and a missing one throws and returns no matches.
            JSONArray jArrayTeams = jObj2.getJSONArray("teams");

            //Wird ein Vorgänger gebraucht?
            if (jObj2.has("predecessors")) {
                JSONArray jArrayJPred = jObj2.getJSONArray("predecessors");
                // Only the first predecessor is checked, by name, against tournaments stored by
                // the refresh task.
                JSONObject jobjectpred = jArrayJPred.getJSONObject(0);
                String turnier_name = jobjectpred.getString("name");
                String predecessor =  turnierData.getString(turnier_name, "leer");
                // A missing predecessor only shows a toast, and parsing goes on.
                if (predecessor.equals("leer")) {
                    Toast.makeText(context, "Vorgängerturnier nicht gefunden", Toast.LENGTH_SHORT).show();
                }
                else{
                    //nur parsen, ungültige Daten brechen hier ab
                    new JSONObject(predecessor);
                }
            }

            JSONArray jArrayFields = jObj2.getJSONArray("fields");
            //GroupRankTables ist ebenso wenig pflicht wie FinalRankTables!
            JSONArray jArrayGroupRankTables = new JSONArray("[]");
            if(jObj2.has("groupRankTables")) {
                jArrayGroupRankTables = jObj2.getJSONArray("groupRankTables");
            }
            JSONArray jArrayFinalRankTables = new JSONArray("[]");
            if(jObj2.has("finalRankTables")){
                jArrayFinalRankTables = jObj2.getJSONArray("finalRankTables");
            }
            // Rank table array that the group-index and game-list branches below turn into rows.
            JSONArray jArrayGR = null;
            //1 wenn die Tabelle aus finalRankTables kommt, dann werden die finalMatches gelesen
            int finalGruppe = 0;
            // Picks the rank table that belongs to spielgruppe; -2 takes the array of all group
            // tables, whose first the game list shows. -1 always reads "finalRankTable";
            // getJSONArray throws JSONException when the key is absent, which aborts the whole
            // parse and returns whatever games were collected so far.
            if(spielgruppe == -2){
                jArrayGR = jArrayGroupRankTables;
            }
            else if(spielgruppe != -1){
                // When both table kinds exist, indices 0 and 1 pick group tables and 2 and above
                // pick final tables shifted by 2. For example, Gruppe 3 reads finalRankTables[1]
                // and later keeps only final matches with groupId 1.
                if(jObj2.has("finalRankTables")&&(jObj2.has("groupRankTables"))){
                    //sowohl als auch
                    if(spielgruppe>1){
                        // Changes the field itself, so the match filter below and any later parse
                        // see the shifted index.
                        spielgruppe-=2;
                        jArrayGR = jArrayFinalRankTables.getJSONArray(spielgruppe);
                        finalGruppe = 1;
                    }
                    else{
                        jArrayGR = jArrayGroupRankTables.getJSONArray(spielgruppe);
                    }
                }
                else {
                    //nur das eine , nicht das andere
                    if (liga) {
                        jArrayGR = jObj2.getJSONArray("groupRankTables");
                    } else if (jObj2.has("predecessors") && (jObj2.has("finalRankTable"))) {
                        // With predecessors and a finalRankTable entry, that table takes the place
                        // of the group table.
                        jArrayGR = jObj2.getJSONArray("finalRankTable");
                    } else {
                        // getJSONArray with an index past the end throws a JSONException, which
                        // ends parsing.
                        jArrayGR = jArrayGroupRankTables.getJSONArray(spielgruppe);
                    }
                }
            }
            else {
                jArrayGR = jObj2.getJSONArray("finalRankTable");
            }

            // team_names and teamsource share their indices with the teams array, so one team id
            // indexes all three.
            ArrayList<String> team_names = new ArrayList<>();
            ArrayList<String> teamsource = new ArrayList<>();
            logo_strings = new ArrayList<>();
            ArrayList<String> field_names =  new ArrayList<>();
            // One shared 1x1 ARGB bitmap is used as the blank flag for every team without a
            // logoId.
            Bitmap mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            for(int i=0;i<jArrayTeams.length();i++) {
                JSONObject jObjectTeams = (JSONObject) jArrayTeams.get(i);
                // Html.fromHtml turns entities and tags in names into plain text.
                team_names.add(Html.fromHtml(jObjectTeams.getString("name")).toString());
                if (jObjectTeams.has("source")){
                    // The empty string keeps teamsource aligned with teams when a team has no
                    // source.
                    teamsource.add(Html.fromHtml(jObjectTeams.getString("source")).toString());
                }
                else{
                    teamsource.add("");
                }
            }
            for (int i=0;i<jArrayFields.length(); i++){
                JSONObject jObjectFields = (JSONObject) jArrayFields.get(i);
                // A match's fieldId indexes this list directly; an id past its end throws
                // IndexOutOfBoundsException, which the JSONException catch does not handle.
                field_names.add(Html.fromHtml(jObjectFields.getString("name")).toString());
            }

            //Gruppenbezogene Spiele in Liste packen, Spiele anderer Gruppen bzw. Spieltage werden ausgelassen
            for (int i=0;i<(finalGruppe != 0 ? jArrayFinalMatches : jArrayGroupMatches).length(); i++){
                JSONObject jObjectGroupMatches;
                // finalGruppe picks, once per call, which array this loop walks, and the loop
                // bound above uses the same choice.
                if (finalGruppe != 0){
                    jObjectGroupMatches = (JSONObject) jArrayFinalMatches.get(i);
                }
                else{
                    jObjectGroupMatches = (JSONObject) jArrayGroupMatches.get(i);
                }

                //Falsche Gruppe durch continue auslassen
                if(jObjectGroupMatches.has("groupId")) {
                    // Unless the title is "Alle Spiele", a match needs a groupId equal to
                    // spielgruppe; e.g. a match with groupId 2 is skipped when spielgruppe is 0. A
                    // match without the key passes.
                    groupId = jObjectGroupMatches.getInt("groupId");
                    if ((groupId != spielgruppe) && !text.equals("Alle Spiele")){
                        continue;
                    }
                }
                //Falschen Spieltag ebenso auslassen
                if(jObjectGroupMatches.has("matchDay")) {
                    // A match that carries both keys must match spielgruppe on both of them.
                    groupId = jObjectGroupMatches.getInt("matchDay");
                    if ((groupId != spielgruppe) && !text.equals("Alle Spiele")){
                        continue;
                    }
                }

                spiel = new Spiel();
                spiel.setId(jObjectGroupMatches.getInt("displayId"));
                // The row text starts with the 14-character date, then the header string and
                // displayId; the calendar click relies on that leading date.
                spiel.setSpielDatum(fixDateAndTimeString(jObjectGroupMatches.getString("dateAndTime"))+ ""+getResources().getString(R.string.spielheader) +jObjectGroupMatches.getString("displayId"));
                spiel.setAustragungsOrt(field_names.get(jObjectGroupMatches.getInt("fieldId")));
                spiel.setGruppe("");   //nur leerer String
                // Three steps in order, and the last one that applies wins: an id beyond the team
                // list gives the spielfrei text, sourceTeam1 then overrides it, and a valid id
                // finally replaces both with the team's name, or its source when the name is
                // empty.
                if (jObjectGroupMatches.has("team1Id"))
                {
                    if (jObjectGroupMatches.getInt("team1Id") >= team_names.size()){
                        spiel.setMannschaftName1(getResources().getString(R.string.spielfrei));
                    }
                }
                if(jObjectGroupMatches.has("sourceTeam1")){
                    spiel.setMannschaftName1(jObjectGroupMatches.getString("sourceTeam1"));
                }
                if(jObjectGroupMatches.has("team1Id") && jObjectGroupMatches.getInt("team1Id") < team_names.size()) {
                    // An empty team name falls back to the source text at the same index.
                    if (team_names.get(jObjectGroupMatches.getInt("team1Id")).equals("")){
                        spiel.setMannschaftName1(teamsource.get(jObjectGroupMatches.getInt("team1Id")));
                    }
                    else{
                        spiel.setMannschaftName1(team_names.get(jObjectGroupMatches.getInt("team1Id")));
                    }
                }
                // optString yields an empty string when there is no score, so an unplayed match
                // shows a blank score.
                spiel.setToreM1(jObjectGroupMatches.optString("score1"));
                if (jObjectGroupMatches.has("team2Id"))
                {
                    if (jObjectGroupMatches.getInt("team2Id") >= team_names.size()){
                        spiel.setMannschaftName2(getResources().getString(R.string.spielfrei));
                    }
                }
                if(jObjectGroupMatches.has("sourceTeam2")){
                    spiel.setMannschaftName2(jObjectGroupMatches.getString("sourceTeam2"));
                }
                if(jObjectGroupMatches.has("team2Id") && jObjectGroupMatches.getInt("team2Id") < team_names.size()) {
                    if (team_names.get(jObjectGroupMatches.getInt("team2Id")).equals("")){
                        spiel.setMannschaftName2(teamsource.get(jObjectGroupMatches.getInt("team2Id")));
                    }
                    else{
                        spiel.setMannschaftName2(team_names.get(jObjectGroupMatches.getInt("team2Id")));
                    }
                }

                spiel.setToreM2(jObjectGroupMatches.optString("score2"));
                spiel.setPlayerTippMannschaft1(jObjectGroupMatches.optString(TAG_TIPM1,"-"));
                spiel.setPlayerTippMannschaft2(jObjectGroupMatches.optString(TAG_TIPM2,"-"));

                spiel.setPoints("");  //DAUERBAUSTELLE

                // A team with a logoId gets its decoded stored logo, or no flag when turnierData
                // holds no string for it. A team without a logoId gets the blank bitmap, and an id
                // beyond the team list leaves the flag unset.
                if(jObjectGroupMatches.has("team1Id")) {
                    if(jObjectGroupMatches.getInt("team1Id") < team_names.size()) {
                        JSONObject jObjectTeams = (JSONObject) jArrayTeams.get(jObjectGroupMatches.getInt("team1Id"));
                        if (jObjectTeams.has("logoId")) {
                            String logoId_string = turnierData.getString(jObjectTeams.getString("logoId"), "");
                            if (!logoId_string.equalsIgnoreCase("")) {
                                // Stored logos are Base64 text; decodeByteArray returns null for
                                // bytes it cannot decode, and that null is then set as the flag.
                                byte[] decodedString = Base64.decode(logoId_string, Base64.DEFAULT);
                                Bitmap logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                spiel.setFlagge1(logo);
                            }
                        } else {
                            spiel.setFlagge1(mBitmap);
                        }
                    }
                }
                if(jObjectGroupMatches.has("team2Id")) {
                    if(jObjectGroupMatches.getInt("team2Id") < team_names.size()) {
                        JSONObject jObjectTeams = (JSONObject) jArrayTeams.get(jObjectGroupMatches.getInt("team2Id"));
                        if (jObjectTeams.has("logoId")) {
                            String logoId_string = turnierData.getString(jObjectTeams.getString("logoId"), "");
                            if (!logoId_string.equalsIgnoreCase("")) {
                                byte[] decodedString = Base64.decode(logoId_string, Base64.DEFAULT);
                                Bitmap logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                spiel.setFlagge2(logo);
                            }
                        } else {
                            spiel.setFlagge2(mBitmap);
                        }
                    }
                }
                soccer_games.add(spiel);
            }

            //KO Spiele in Liste packen
            for (int i=0;i<jArrayFinalMatches.length(); i++){
                JSONObject jObjectFinalMatches;
                // Unlike the loop above, final matches are not filtered by groupId or matchDay
                // here.
                jObjectFinalMatches = (JSONObject) jArrayFinalMatches.get(i);
                // Final matches are shown only for the knockout view (-1), the game list (-2),
                // tournaments with predecessors or the "Alle Spiele" title. A team id beyond the
                // team list shows the "spielfrei" text, as in the group matches.
                if(spielgruppe == -1 || spielgruppe == -2 || jObj2.has("predecessors") || text.equals("Alle Spiele")){
                    spiel = new Spiel();
                    spiel.setId(jObjectFinalMatches.getInt("displayId"));
                    // A title replaces the header-plus-displayId suffix and is set off by a bar;
                    // the leading 14-character date stays for the calendar click.
                    if (jObjectFinalMatches.has("title")){
                        spiel.setSpielDatum(fixDateAndTimeString(jObjectFinalMatches.getString("dateAndTime"))+"  |  "+ jObjectFinalMatches.getString("title"));
                    }
                    else {
                        spiel.setSpielDatum(fixDateAndTimeString(jObjectFinalMatches.getString("dateAndTime")) + "" + getResources().getString(R.string.spielheader) + jObjectFinalMatches.getString("displayId"));
                    }
                    // As in the group loop, fieldId indexes field_names without a bounds check.
                    spiel.setAustragungsOrt(field_names.get(jObjectFinalMatches.getInt("fieldId")));

                    // Names here are also unescaped with StringEscapeUtils. A match without a team
                    // id falls back to sourceTeam1, which must then exist, or getString throws and
                    // ends the parse.
                    if (jObjectFinalMatches.has("team1Id") && jObjectFinalMatches.getInt("team1Id") >= team_names.size()) {
                        spiel.setMannschaftName1(getResources().getString(R.string.spielfrei));
                    }
                    else if (jObjectFinalMatches.has("team1Id")) {
                        if(team_names.get(jObjectFinalMatches.getInt("team1Id")).equals("")){
                            spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(teamsource.get(jObjectFinalMatches.getInt("team1Id"))));
                        }
                        else{
                            spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(team_names.get(jObjectFinalMatches.getInt("team1Id"))));
                        }
                    }
                    else{
                        spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(jObjectFinalMatches.getString("sourceTeam1")));
                    }

                    spiel.setToreM1(jObjectFinalMatches.optString("score1"));

                    if (jObjectFinalMatches.has("team2Id") && jObjectFinalMatches.getInt("team2Id") >= team_names.size()) {
                        spiel.setMannschaftName2(getResources().getString(R.string.spielfrei));
                    }
                    else if (jObjectFinalMatches.has("team2Id")) {
                        if(team_names.get(jObjectFinalMatches.getInt("team2Id")).equals("")){
                            spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(teamsource.get(jObjectFinalMatches.getInt("team2Id"))));
                        }
                        else{
                            spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(team_names.get(jObjectFinalMatches.getInt("team2Id"))));
                        }
                    }
                    else{
                        spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(jObjectFinalMatches.getString("sourceTeam2")));
                    }

                    spiel.setToreM2(jObjectFinalMatches.optString("score2"));
                    spiel.setPlayerTippMannschaft1(jObjectFinalMatches.optString(TAG_TIPM1,"-"));
                    spiel.setPlayerTippMannschaft2(jObjectFinalMatches.optString(TAG_TIPM2,"-"));
                    spiel.setPoints(""); //Dauerbaustelle

                    // Same flag rules as in the group loop: a stored logo, no flag, or the blank
                    // bitmap.
                    if(jObjectFinalMatches.has("team1Id") && jObjectFinalMatches.getInt("team1Id") < team_names.size()) {
                        JSONObject jObjectTeams = (JSONObject) jArrayTeams.get(jObjectFinalMatches.getInt("team1Id"));
                        if (jObjectTeams.has("logoId")) {
                            String logoId_string = turnierData.getString(jObjectTeams.getString("logoId"), "");
                            if (!logoId_string.equalsIgnoreCase("")) {
                                byte[] decodedString = Base64.decode(logoId_string, Base64.DEFAULT);
                                Bitmap logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                spiel.setFlagge1(logo);
                            }
                        } else {
                            spiel.setFlagge1(mBitmap);
                        }
                    }
                    if(jObjectFinalMatches.has("team2Id") && jObjectFinalMatches.getInt("team2Id") < team_names.size()) {
                        JSONObject jObjectTeams = (JSONObject) jArrayTeams.get(jObjectFinalMatches.getInt("team2Id"));
                        if (jObjectTeams.has("logoId")) {
                            String logoId_string = turnierData.getString(jObjectTeams.getString("logoId"), "");
                            if (!logoId_string.equalsIgnoreCase("")) {
                                byte[] decodedString = Base64.decode(logoId_string, Base64.DEFAULT);
                                Bitmap logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                spiel.setFlagge2(logo);
                            }
                        } else {
                            spiel.setFlagge2(mBitmap);
                        }
                    }

                    // Each accepted final match is appended after all group matches.
                    soccer_games.add(spiel);
                }
            }


            //Tabelle zur Liste packen
            ArrayList<HashMap<String, String>> groupnames = new ArrayList<HashMap<String, String>>();

            //Abschlusstabelle der KO Spiele
            if(spielgruppe == -1){
                JSONArray jArrayTR = jObj2.getJSONArray("finalRankTable");
                for (int i =0; i<jArrayTR.length();i++){
                    JSONObject jObjectTR = (JSONObject) jArrayTR.get(i);

                    HashMap<String,String> map = new HashMap<String, String>();
                    // Knockout rank rows fill only rank, team, points and the win, draw and loss
                    // counts; the other keys stay absent, and their cells show empty.
                    if(jObjectTR.has("rank")) {
                        map.put("rank", jObjectTR.getString("rank"));
                    }
                    // teamId indexes team_names directly, and an empty name falls back to the
                    // team's source.
                    if(jObjectTR.has("teamId")) {
                        if(team_names.get(jObjectTR.getInt("teamId")).equals("")){
                            map.put("team", teamsource.get(jObjectTR.getInt("teamId")));
                        }
                        else{
                            map.put("team", team_names.get(jObjectTR.getInt("teamId")));
                        }

                    }
                    if(jObjectTR.has("points")) {
                        map.put("ps", jObjectTR.getString("points"));     // P resembles Points and also for button GroupTable
                    }
                    if(jObjectTR.has("numLosts")) {
                        map.put("ls", jObjectTR.getString("numLosts"));   // L resembles Loses
                    }
                    if(jObjectTR.has("numDraws")) {
                        map.put("ds", jObjectTR.getString("numDraws"));   // D resembles Draws
                    }
                    if(jObjectTR.has("numWins")) {
                        map.put("ws", jObjectTR.getString("numWins"));    // W resembles Wins
                    }

                    // The header columns are hidden inside the loop, so an empty finalRankTable
                    // hides none of them.
                    tv_pkt.setVisibility(View.GONE);
                    gt_pkt.setVisibility(View.GONE);
                    tv_s.setVisibility(View.GONE);
                    gt_s.setVisibility(View.GONE);
                    tv_u.setVisibility(View.GONE);
                    gt_u.setVisibility(View.GONE);
                    tv_n.setVisibility(View.GONE);
                    gt_n.setVisibility(View.GONE);
                    tv_td.setVisibility(View.GONE);
                    gt_td.setVisibility(View.GONE);
                    tv_t.setVisibility(View.GONE);
                    gt_t.setVisibility(View.GONE);
                    tv_sp.setVisibility(View.GONE);
                    gt_sp.setVisibility(View.GONE);

                    // Adding at index i is the same as appending, since rows go in from 0 in
                    // order.
                    groupnames.add(i,map);
                }
            }

            //Tabelle der gewählten Gruppe, fehlende Spalten werden ausgeblendet
            else if(spielgruppe >= 0 && !liga) {
                // Runs for a group index in a tournament that is not a league, using the jArrayGR
                // picked above.
                for (int i = 0; i < jArrayGR.length(); i++) {
                    JSONObject jObjectTR = (JSONObject) jArrayGR.get(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // team is filled only for rows that have a rank; a row without one gets a team
                    // only through sourceStr.
                    if (jObjectTR.has("rank")) {
                        map.put("rank", jObjectTR.getString("rank"));
                        if (jObjectTR.has("teamId")) {
                            if (team_names.get(jObjectTR.getInt("teamId")).equals("")) {
                                map.put("team", teamsource.get(jObjectTR.getInt("teamId")));
                            } else {
                                map.put("team", team_names.get(jObjectTR.getInt("teamId")));
                            }
                        } else {
                            map.put("team", "");
                        }
                    }

                    // sourceStr without a teamId supplies the team text and replaces the empty
                    // team set above.
                    if(jObjectTR.has("sourceStr") && !jObjectTR.has("teamId")){
                        map.put("team", StringEscapeUtils.unescapeHtml4(jObjectTR.getString("sourceStr")));
                    }

                    // A single row without points hides the points column for the whole table;
                    // every statistic below follows the same rule.
                    if(jObjectTR.has("points")) {
                        map.put("ps", jObjectTR.getString("points"));     // P resembles Points and also for button GroupTable
                    }
                    else{
                        tv_pkt.setVisibility(View.GONE);
                        gt_pkt.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numLosts")) {
                        map.put("ls", jObjectTR.getString("numLosts"));   // L resembles Loses
                    }
                    else{
                        tv_n.setVisibility(View.GONE);
                        gt_n.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numDraws")) {
                        map.put("ds", jObjectTR.getString("numDraws"));   // D resembles Draws
                    }
                    else{
                        tv_u.setVisibility(View.GONE);
                        gt_u.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numWins")) {
                        map.put("ws", jObjectTR.getString("numWins"));    // W resembles Wins
                    }
                    else{
                        tv_s.setVisibility(View.GONE);
                        gt_s.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numMatches")) {
                        map.put("sp", jObjectTR.getString("numMatches"));
                    }
                    else{
                        tv_sp.setVisibility(View.GONE);
                        gt_sp.setVisibility(View.GONE);
                    }
                    // Goals show as own:other, e.g. ownGoals 7 and otherGoals 3 give "7:3"; both
                    // keys are needed, or the column is hidden.
                    if(jObjectTR.has("ownGoals") && jObjectTR.has("otherGoals")) {
                        map.put("t", jObjectTR.getString("ownGoals")+":"+jObjectTR.getString("otherGoals"));
                    }
                    else{
                        tv_t.setVisibility(View.GONE);
                        gt_t.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("goalDiff")) {
                        map.put("td", jObjectTR.getString("goalDiff"));
                    }
                    else{
                        tv_td.setVisibility(View.GONE);
                        gt_td.setVisibility(View.GONE);
                    }

                    groupnames.add(i,map);
                }
            }

            //Spielliste: erste Tabelle anzeigen
            else if(spielgruppe == -2) {
                // Only the first group table, jArrayGR[0], becomes rows; an empty groupRankTables
                // throws here and ends parsing.
                for (int i = 0; i < jArrayGR.getJSONArray(0).length(); i++) {
                    JSONObject jObjectTR = (JSONObject) jArrayGR.getJSONArray(0).get(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    if (jObjectTR.has("rank")) {
                        map.put("rank", jObjectTR.getString("rank"));
                    }
                    // Unlike the group branch, team here does not depend on the row having a rank.
                    if (jObjectTR.has("teamId")) {
                        if (team_names.get(jObjectTR.getInt("teamId")).equals("")) {
                            map.put("team", teamsource.get(jObjectTR.getInt("teamId")));
                        } else {
                            map.put("team", team_names.get(jObjectTR.getInt("teamId")));
                        }
                    }
                    // Same sourceStr rule as in the group branch.
                    if(jObjectTR.has("sourceStr") && !jObjectTR.has("teamId")){
                        map.put("team", StringEscapeUtils.unescapeHtml4(jObjectTR.getString("sourceStr")));
                    }

                    if(jObjectTR.has("points")) {
                        map.put("ps", jObjectTR.getString("points"));     // P resembles Points and also for button GroupTable
                    }
                    else{
                        tv_pkt.setVisibility(View.GONE);
                        gt_pkt.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numLosts")) {
                        map.put("ls", jObjectTR.getString("numLosts"));   // L resembles Loses
                    }
                    else{
                        tv_n.setVisibility(View.GONE);
                        gt_n.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numDraws")) {
                        map.put("ds", jObjectTR.getString("numDraws"));   // D resembles Draws
                    }
                    else{
                        tv_u.setVisibility(View.GONE);
                        gt_u.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numWins")) {
                        map.put("ws", jObjectTR.getString("numWins"));    // W resembles Wins
                    }
                    else{
                        tv_s.setVisibility(View.GONE);
                        gt_s.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("numMatches")) {
                        map.put("sp", jObjectTR.getString("numMatches"));
                    }
                    else{
                        tv_sp.setVisibility(View.GONE);
                        gt_sp.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("ownGoals") && jObjectTR.has("otherGoals")) {
                        map.put("t", jObjectTR.getString("ownGoals")+":"+jObjectTR.getString("otherGoals"));
                    }
                    else{
                        tv_t.setVisibility(View.GONE);
                        gt_t.setVisibility(View.GONE);
                    }
                    if(jObjectTR.has("goalDiff")) {
                        map.put("td", jObjectTR.getString("goalDiff"));
                    }
                    else{
                        tv_td.setVisibility(View.GONE);
                        gt_td.setVisibility(View.GONE);
                    }

                    groupnames.add(i,map);
                }
            }

            // Reached whenever parsing gets this far. The table adapter is then replaced, with no
            // rows when no branch above added any, e.g. a league with a group index.
            if(groupnames!=null){
                // Keys map to cells in order: rank, team, sp for matches, t for goals, td for
                // difference, then ps to gt_pkt, ws to gt_s, ds to gt_u and ls to gt_n; a key
                // missing from a row leaves its cell empty.
                SimpleAdapter simpleAdapter = new SimpleAdapter(context, groupnames,R.layout.activity_grouptable_item,
                        new String[]{"rank","team","sp","t","td","ps","ws","ds","ls"},
                        new int[]{R.id.gt_rank,R.id.gt_team,R.id.gt_sp,R.id.gt_t,R.id.gt_td,R.id.gt_pkt, R.id.gt_s, R.id.gt_u, R.id.gt_n});
                // Replaces any earlier rank table adapter, so a refresh shows only the newly
                // parsed rows.
                listview_grouptable.setAdapter(simpleAdapter);
                simpleAdapter.notifyDataSetChanged();

            }

        } catch (JSONException e) {
                // Any JSONException jumps here from wherever it happened; views and lists changed
                // before that point keep their changes.
                e.printStackTrace();
            }
        // May be partial or empty; both callers pass it straight to a new adapter.
        return soccer_games; }

    /**
     * fixDateAndTimeString
     *
     * Datum auf die DeutscheVersion der Zeiten umbenennen durch
     * Umorganisieren JSON Subjects
     *
     * @param textdate
     * @return
     */
    public String fixDateAndTimeString(String textdate){

        //die letzten drei Zeichen abschneiden
        String zwischenstand = textdate.substring(0, textdate.length()-3);

        //Gedrehtes Datum raus
        String ausgabe = zwischenstand.substring(8, 10)+"."+zwischenstand.substring(5, 7)+"."+zwischenstand.substring(2,4)+zwischenstand.substring(10);

        // An input shaped "YYYY-MM-DD hh:mm:ss" (19 characters) loses ":ss", leaving 16, and is
        // rebuilt from its day, month and last two year digits plus " hh:mm" into "DD.MM.YY
        // hh:mm", 14 characters. An input shorter than 13 characters makes substring throw.
        return ausgabe;
    }

    /**
     * Returning false leaves every touch event unconsumed, so normal touch handling goes on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }
}
