/*
 * Shows the tournament location as a marker on a hybrid Google map. The marker text comes from the
 * stored JSON body of the tournament whose name appData holds under "current_turnier". The marker
 * position comes from a fixed coordinate string resource, not from the JSON. The map is created as
 * a child fragment when none is attached yet, and the marker is added once the map is ready.
 */
package com.rendafen.portakcup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnierortActivity extends Fragment{

    public static final String TURNIER_PREFS_NAME = "turnierData";
    public static final String APP_PREFS_NAME = "appData";
    public static final String APP_PREFS_MODUS = "modus";
    private SharedPreferences turnierData;
    private SharedPreferences appData;
    Context context;

    private String current_turnier;
    private String jsonData;

    /**
     * Set only when the body parses; otherwise ort and turniername stay null, and the marker has
     * no snippet or title.
     */
    private String ort;
    private String turniername;

    private String TURNIER_PREFS_ID="current_turnier";

    private GoogleMap googleMap;
    private SupportMapFragment mSupportMapFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();
        turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, context.MODE_PRIVATE);
        appData = context.getSharedPreferences(APP_PREFS_NAME, context.MODE_PRIVATE);
        // "leer" is the not-found fallback for both lookups, so a missing current name leads to a
        // missing body and then to the restart toast.
        current_turnier=appData.getString(TURNIER_PREFS_ID, "leer");
        jsonData=turnierData.getString(current_turnier, "leer");

        if(jsonData.equals("leer")){Toast.makeText(context, getResources().getString(R.string.bitteneustarten), Toast.LENGTH_SHORT).show();}
        else {
            try {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    // Each ", " in the location becomes a line break before HTML entities are
                    // unescaped, so the snippet shows one address part per line.
                    ort = StringEscapeUtils.unescapeHtml4(jsonObject.getString("locationStr").replaceAll(", ","\n"));
                    // The marker title is the app name resource, not the name from the JSON.
                    turniername=getResources().getString(R.string.app_name);
               }
                catch(JSONException e){e.printStackTrace();}
            } catch (Exception e) {
                Log.e("StriBuild&BuffRea", "Error converting result "
                        + e.toString());
            }
        }

        // Reuses a map fragment that is already attached, for example after the view is recreated,
        // so a second one is not stacked into the container.
        mSupportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);

        if (mSupportMapFragment == null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            // commit only schedules the transaction, so it runs after the layout holding the
            // R.id.map container has been inflated and returned below.
            ft.replace(R.id.map, mSupportMapFragment).commit();
        }

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {

                    if (map != null) {
                        map.getUiSettings().setAllGesturesEnabled(true);

                        // The resource must hold "latitude,longitude" separated by a comma. For
                        // example, "1.5,2.5" gives lat 1.5 and lng 2.5, and any part after a
                        // second comma is ignored.
                        String koordinaten = getResources().getString(R.string.koordinaten);
                        String [] koordinatenArr = koordinaten.split(",");
                        double lat_d = Double.parseDouble(koordinatenArr[0]);
                        double lng_d = Double.parseDouble(koordinatenArr[1]);

                        LatLng coord = new LatLng(lat_d, lng_d);

                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(coord)
                                .title(turniername)
                                .snippet(ort);
                        map.addMarker(markerOptions);

                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        // Centres on the same coordinate as the marker at zoom 18, a close
                        // street-level view.
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(coord)
                                .zoom(18)
                                .build();
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            });
        }


            return inflater.inflate(R.layout.activity_turnierort, container, false);
    }

    /**
     * Collects six fields of the loaded body in a fixed order: name, location, match duration,
     * time, start and end. A missing key raises a JSONException, and the list holds only the
     * fields added before it. Cancelling the dialog cancels the task.
     */
    class MyAsyncTask_getWelcomeData extends AsyncTask<String, String,ArrayList> {
        private ProgressDialog pDialog = new ProgressDialog(context);
        InputStream inputStream= null;
        String result = "";

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("");
            pDialog.show();
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);}
            });
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<String> welcomeData = new ArrayList<>();
            try {
                {
                // Works on the jsonData field, so onCreateView must have run first.
                result=jsonData;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String jsonName = jsonObject.getString("name");
                    String jsonLocationStr = jsonObject.getString("locationStr");
                    String jsonMatchDuraStr = jsonObject.getString("matchDuraStr");
                    String jsonTimeStr = jsonObject.getString("timeStr");
                    String jsonStartDateAndTime = jsonObject.getString("startDateAndTime");
                    String jsonEndDateAndTime = jsonObject.getString("endDateAndTime");

                    welcomeData.add(jsonName);
                    welcomeData.add(jsonLocationStr);
                    welcomeData.add(jsonMatchDuraStr);
                    welcomeData.add(jsonTimeStr);
                    welcomeData.add(jsonStartDateAndTime);
                    welcomeData.add(jsonEndDateAndTime);

                }
                catch(JSONException e){e.printStackTrace();}
                }
            } catch (Exception e) {
                Log.e("StriBuild&BuffRea", "Error converting result "
                        + e.toString());
            }
            pDialog.dismiss();
            return welcomeData;
        }

    }

    /**
     * Removes every literal occurrence, not a regex match; for example, removeWords("Spieldauer:
     * 10 min", "Spieldauer: ") returns "10 min".
     */
    public static String removeWords(String str,  String remove)
    {
        return str.replace(remove, "");
    }

}
