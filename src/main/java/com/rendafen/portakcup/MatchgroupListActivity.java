/*
 * Builds the tournament's navigation list of match groups inside a fragment. onCreateView reads
 * the selected mode and tournament id from the "appData" preferences. Only when "turnierData"
 * holds an entry under that id does it start MyAsyncTask. The task re-reads that stored JSON
 * string in the background, then on the UI thread picks a list shape by mode: group names plus
 * final rows, one row per match day, or a single entry. Each builder fills the shared wg list and
 * attaches ListClickHandler, which maps the tapped row's label back to a group code that it passes
 * to SingleMatchgroupActivity.
 */
package com.rendafen.portakcup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchgroupListActivity extends Fragment {
	
	ConnectionDetector cd;
	private View view; 
	private ListView listview_grouplist;
	private TextView tv_group;
	private List<String> gruppen;
	private ArrayList<String> groupnames;
	private String modus;
	/**
	 * Default label for the finals row. showGroups replaces it with texts.Finalspiele from the
	 * JSON, and ListClickHandler matches row labels against it.
	 */
	private String finalspiele="Finalspiele";
	
	/**
	 * Key inside "appData" whose value is the current tournament id; that id is then used as the
	 * key inside "turnierData".
	 */
	private String TURNIER_PREFS_ID="current_turnier";
	Boolean isInternetPresent = false;
	private String current_turnier;
	private SharedPreferences turnierData;
	
	private SharedPreferences appData; 
	// Name der sharedPreferences  
	 public static final String APP_PREFS_NAME = "appData";
	 // Daten die in "appData" gespeichert werden 
	 public static final String APP_PREFS_MODUS = "modus"; 
	 private String TURNIER_PREFS_MODUS = "modus";
	 Context context;
	 
	 public static final String TURNIER_PREFS_NAME = "turnierData";
	 /**
	  * Rows backing the current adapter. ListClickHandler indexes it by click position, so it must
	  * be the same list that was handed to the adapter.
	  */
	 private ArrayList<HashMap<String, String>> wg;
	 
	 // Schlüssel der Listeneinträge
     private static final String TAG_MATCH_GROUP = "match_group";
	 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_grouplist, container, false);
        
        listview_grouplist = (ListView)view.findViewById(R.id.listview_grouplist);
		tv_group = (TextView) view.findViewById(R.id.tv_group);
		// The context comes from the container, so the fragment must be attached to a parent view
		// here; MyAsyncTask's dialog is built from this context.
		context=container.getContext();
		cd = new ConnectionDetector(context);
		appData = context.getSharedPreferences(APP_PREFS_NAME,Context.MODE_PRIVATE);
		turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME,Context.MODE_PRIVATE);
		
		modus = appData.getString(APP_PREFS_MODUS, "leer");
		current_turnier=appData.getString(TURNIER_PREFS_ID, "leer");

		
		// With no stored JSON for the tournament, including when the id fell back to "leer", only
		// a restart hint is shown and the list stays empty.
		if (turnierData.getString(current_turnier, "leer").equals("leer")){
			Toast.makeText(context, getResources().getString(R.string.bitteneustarten), Toast.LENGTH_SHORT).show();
		}
		else{
			new MyAsyncTask().execute();
		}
		
        return view;
    }
	
	class MyAsyncTask extends AsyncTask<String, String, Void> {
		 
        /**
         * Built when the task is constructed, so context must already be set by onCreateView.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);
        InputStream inputStream = null;
        String result = "";
 
        protected void onPreExecute() {
            progressDialog.setMessage("");
            progressDialog.show();
 
            // Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
            // onPostExecute, so no list is built.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    MyAsyncTask.this.cancel(true);
                }
            });
        }
 
        @Override
        protected Void doInBackground(String... params) {
        	
        	turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME,Context.MODE_PRIVATE);
            // Raw JSON text of the tournament; if the entry has vanished it is "leer", which fails
            // to parse in the builders and is caught there.
            result = turnierData.getString(current_turnier, "leer");
            
            return null;
        }
 
        @Override
        protected void onPostExecute(Void v) {
            //parse JSON data
        	HashMap<String, String> map = new HashMap<String, String>();
        	// A mode that matches no case, including the default "leer", builds no list, but the
        	// dialog is still dismissed below.
        	switch (modus){
    		case "nGroupsOnly":
    			showGroups();
    			break;
    		case "OneGroup_League":
    			showMatchDays();
    			break;
    		case "OneGroup_OneDay":
    			// map is shared by the single-row modes only; its "Zu den Spielen" label makes a
    			// click open the overview with group 0.
    			map.put(TAG_MATCH_GROUP, "Zu den Spielen");		
    			wg = new ArrayList<HashMap<String, String>>();
    			wg.add(map);
     	       	ListAdapter adapter = new SimpleAdapter(context, wg,
     						R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {
     								R.id.tv_group });
     	       	listview_grouplist.setAdapter(adapter);
     	       	listview_grouplist.setOnItemClickListener(new ListClickHandler());
    			break;
    		case "KOFinalOnly":
    			map.put(TAG_MATCH_GROUP, "Zu den Spielen");		
    			wg = new ArrayList<HashMap<String, String>>();
    			wg.add(map);
     	       	ListAdapter adapter3 = new SimpleAdapter(context, wg,
     						R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {
     								R.id.tv_group });
     	       	listview_grouplist.setAdapter(adapter3);
     	       	listview_grouplist.setOnItemClickListener(new ListClickHandler());
    			break;
    		case "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches":
    			showGroups();
    			break;
    		case "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches":
    			showGroups();
    			break;
    		case "2Groups,allPl,Final":
    			showGroups();
    			break;
    		case "2Groups,Half-,allPl,Final":
    			showGroups();
    			break;
    		case "2Groups,Quarter-,Half-,allPl,Final":
    			showGroups();
    			break;
    		case "4Groups,Quarter-,Half-,Pl3,Final":
    			showGroups();
    			break;
    		case "8Groups,Eights-,Quarter-,Half,Pl3,Final":
    			showGroups();
    			break;
    		case "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final":
    			showGroups();
    			break;
        	}
        	progressDialog.dismiss();
        }
        
        /**
         * Builds group rows, then final rows, then "Alle Spiele". Example: groups A and B,
         * finalMatches present, no finalGroups, and texts.Finalspiele "Finals" give rows A, B,
         * Finals, Alle Spiele.
         */
        public void showGroups(){
        	wg = new ArrayList<HashMap<String, String>>();
        	groupnames =  new ArrayList<String>();
           	try {
   				JSONObject json = new JSONObject(result);    
   				// texts.Finalspiele is required even without groups; if it is missing, the
   				// JSONException skips the rest, so no adapter is set.
   				finalspiele=json.getJSONObject("texts").getString("Finalspiele");
   				// Without a "groups" array, the list falls back to a single "Zu den Spielen" row.
   				if (json.has("groups")){
   					
   					JSONArray jsonArray;
       				jsonArray = json.getJSONArray("groups");
       				for (int i = 0; i < jsonArray.length(); i++)
   					{
   			   			JSONObject e = (JSONObject) jsonArray.get(i);
   			   			HashMap<String, String> map = new HashMap<String, String>();
   			   			// unescapeHtml4 turns HTML entities in names, such as &amp;, back into
   			   			// plain characters.
   			   			map.put(TAG_MATCH_GROUP, StringEscapeUtils.unescapeHtml4(e.getString("name")));
   			   			wg.add(map);
   					}
       				
   					// The two final checks exclude each other. finalMatches alone adds one summary
   					// row, and with finalGroups it adds one row per final group. finalGroups
   					// without finalMatches adds nothing.
   					if (json.has("finalMatches") && !json.has("finalGroups")){
   						HashMap<String, String> map = new HashMap<String, String>();
   						map.put(TAG_MATCH_GROUP, json.getJSONObject("texts").getString("Finalspiele"));
   						wg.add(map);
   					}
   					if (json.has("finalMatches") && json.has("finalGroups")){
   						JSONArray jsonArrayT;
   						jsonArrayT = json.getJSONArray("finalGroups");
       					for (int i = 0; i < jsonArrayT.length(); i++)
       					{
       						JSONObject eT = (JSONObject) jsonArrayT.get(i);
       						HashMap<String, String> map = new HashMap<String, String>();
       						map.put(TAG_MATCH_GROUP, StringEscapeUtils.unescapeHtml4(eT.getString("name")));
       						// Final group rows reach the click handler's last branch, so their
       						// group code is their position. With two groups and two final groups
       						// these are 2 and 3.
       						wg.add(map);
       					}
   					}
   					HashMap<String, String> map = new HashMap<String, String>();
   					map.put(TAG_MATCH_GROUP, "Alle Spiele");
   					wg.add(map);
   					ListAdapter adapter = new SimpleAdapter(context, wg,
       						R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {
       								R.id.tv_group });
       					listview_grouplist.setAdapter(adapter);
       					listview_grouplist.setOnItemClickListener(new ListClickHandler());
   				}
   				else{
   	    			HashMap<String, String> map = new HashMap<String, String>();
   	    			map.put(TAG_MATCH_GROUP, "Zu den Spielen");		
   	    			wg.add(map);
   	     	       	ListAdapter adapter2 = new SimpleAdapter(context, wg,
   	     						R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {
   	     								R.id.tv_group });
   	     	       	listview_grouplist.setAdapter(adapter2);
   	     	       	listview_grouplist.setOnItemClickListener(new ListClickHandler());
   	    		}
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
        }
 
        /**
         * Builds "Tabelle" and then one row per run of equal matchDay values. The sequence
         * 1,1,2,2,3 gives Tabelle plus three match-day rows, while 1,2,1 gives three rows because
         * each value is compared only with the previous one.
         */
        public void showMatchDays(){
        	wg = new ArrayList<HashMap<String, String>>();
            try {
    			JSONObject json = new JSONObject(result);    	
                
    			
    			// The value is discarded. The call only makes a missing or non-integer
    			// numMatchDays throw, which skips the whole list.
    			json.getInt("numMatchDays");
    		
    			JSONArray jsonArray;
    			jsonArray = json.getJSONArray("groupMatches");
    			//Tabelle einfügen
    			HashMap<String, String> map = new HashMap<String, String>();
    			map.put(TAG_MATCH_GROUP, "Tabelle");		
    			wg.add(map);
    			
    			// Starts at 0, so a first match whose matchDay is 0 produces no row of its own.
    			int tag=0;
    			for (int i = 0; i < jsonArray.length(); i++)
    			{
    				JSONObject e = (JSONObject) jsonArray.get(i);
	    				int currentTag=e.getInt("matchDay");
	    				if (currentTag!=tag){
	    					tag=currentTag;
	    					HashMap<String, String> map1 = new HashMap<String, String>();
	    					
	    					// Label is the Spieltag text, the day number and the first ten
	    					// characters of dateAndTime. A dateAndTime shorter than ten characters
	    					// throws StringIndexOutOfBoundsException, which the JSONException
	    					// handler does not catch.
	    					map1.put(TAG_MATCH_GROUP, json.getJSONObject("texts").getString("Spieltag")+" "+StringEscapeUtils.unescapeHtml4(e.getString("matchDay"))+" ("+StringEscapeUtils.unescapeHtml4(e.getString("dateAndTime")).substring(0, 10)+")");		
	    	    			wg.add(map1);
	    				}
    			}
    			
   	    			ListAdapter adapter = new SimpleAdapter(context, wg,
   	    					R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {
   	    							R.id.tv_group });
    	       	listview_grouplist.setAdapter(adapter);
    	       	listview_grouplist.setOnItemClickListener(new ListClickHandler());
            }
    		catch (JSONException e) {
    			e.printStackTrace();
    		}
        }
    }
	
	public class ListClickHandler implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The row label decides the target, not the JSON; position matters only in the last
			// branch.
			String result=wg.get(position).get(TAG_MATCH_GROUP);
			
			// The checks are substring tests, tried in order with the first match winning. Codes:
			// -1 finals, -2 table, 0 overview or all games, otherwise the row position.
			if (result.contains(finalspiele)){
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				intent.putExtra("Gruppe", -1);
				intent.putExtra("Titel", result);
				startActivity(intent);
			}
			else if (result.contains("Tabelle")){
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				intent.putExtra("Gruppe", -2);
				intent.putExtra("Titel", result);
				startActivity(intent);
			}
			else if (result.contains("Zu den Spielen")){
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				intent.putExtra("Gruppe", 0);
				intent.putExtra("Titel", "Spielübersicht");
				startActivity(intent);
			}
			else if(result.contains("Alle Spiele")){
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				intent.putExtra("Gruppe", 0);
				intent.putExtra("Titel", "Alle Spiele");
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				// In the match-day list, "Tabelle" occupies position 0, so the first match day is
				// sent as group 1.
				intent.putExtra("Gruppe", position);
				intent.putExtra("Titel", result);
				startActivity(intent);
			}
	
		}
	}
	
}
