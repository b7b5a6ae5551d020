/*
 * Fills the info tab with the current tournament's name, location, period, organiser, start and
 * match duration. The values come from the JSON body that turnierData stores under the name held
 * in appData's "current_turnier". Text values are HTML-unescaped, and some are reshaped for
 * display. A logo click opens the URL kept in the logo view's tag. The calendar button reads the
 * same body again and passes start, end, name and location to a calendar editor through an edit
 * intent.
 */
package com.rendafen.portakcup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Fragment implements View.OnClickListener, View.OnTouchListener{

    public static final String TURNIER_PREFS_NAME = "turnierData";
    public static final String APP_PREFS_NAME = "appData";
    public static final String APP_PREFS_MODUS = "modus";
    private String TURNIER_PREFS_ID="current_turnier";
    private SharedPreferences turnierData;
    private SharedPreferences appData;
    /**
     * Set in onCreateView from the container; toKalender relies on it, and on appData, being
     * assigned there first.
     */
    Context context;

    private String current_turnier;
    private String jsonData;

    private TextView tv_turniername;
    private TextView tv_ort_content;
    private TextView tv_zeitraum_content;
    private TextView tv_veranstalter_content;
    private TextView tv_beginn_content;
    private TextView tv_spieldauer_content;

    private ImageView iv_tipstarlogo1;

    private Button btn_turnierinkalender;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_welcome, container, false);
        tv_turniername = (TextView) view.findViewById(R.id.tv_turniername);
        tv_ort_content = (TextView) view.findViewById(R.id.tv_ort_content);
        tv_zeitraum_content = (TextView) view.findViewById(R.id.tv_zeitraum_content);
        tv_veranstalter_content = (TextView) view.findViewById(R.id.tv_veranstalter_content);
        tv_beginn_content = (TextView) view.findViewById(R.id.tv_beginn_content);
        tv_spieldauer_content = (TextView) view.findViewById(R.id.tv_spieldauer_content);
        iv_tipstarlogo1 = (ImageView) view.findViewById(R.id.tipstarlogo1);
        context = container.getContext();

        btn_turnierinkalender  = (Button) view.findViewById(R.id.btn_turnierinkalender);

        // onTouch returns false, so the root view consumes no touches, and the child views still
        // receive them.
        view.setOnTouchListener(this);

        btn_turnierinkalender.setOnClickListener(this);
        iv_tipstarlogo1.setOnClickListener(this);
        ArrayList<String> welcomeData = new ArrayList<>();



            {
                // The lookups run once each time the view is created; any field not reached keeps
                // whatever text the layout gives it.
                context = container.getContext();
                turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, context.MODE_PRIVATE);
                appData = context.getSharedPreferences(APP_PREFS_NAME, context.MODE_PRIVATE);
                current_turnier = appData.getString(TURNIER_PREFS_ID, "leer");
                jsonData = turnierData.getString(current_turnier, "leer");

                // "leer" is the fallback for a missing key in both lookups, so a missing current
                // name and a missing body both lead to the restart toast.
                if (jsonData.equals("leer")) {
                    Toast.makeText(context, getResources().getString(R.string.bitteneustarten), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = null;
                        try {
                            // Fields are filled one after another, and a missing key throws
                            // JSONException and leaves the later fields unset. For example, a body
                            // without "presenter" shows only the name, location and period.
                            jsonObject = new JSONObject(jsonData);
                            String jsonName = StringEscapeUtils.unescapeHtml4(jsonObject.getString("name"));
                            // Every occurrence of the prefix resource is removed from the
                            // displayed name; the calendar entry built in toKalender keeps the
                            // full name.
                            jsonName = jsonName.replace(getResources().getString(R.string.turniernamepraefixtoremove), "");
                            tv_turniername.setText(jsonName);
                            String jsonLocationStr = StringEscapeUtils.unescapeHtml4(jsonObject.getString("locationStr").replaceAll(", ", "\n"));
                            tv_ort_content.setText(jsonLocationStr);
                            String jsonTimeStr = StringEscapeUtils.unescapeHtml4(jsonObject.getString("timeStr"));
                            tv_zeitraum_content.setText(jsonTimeStr);
                            // The organiser's name is nested inside the "presenter" object.
                            String jsonVeranstalter = StringEscapeUtils.unescapeHtml4(jsonObject.getJSONObject("presenter").getString("name"));
                            tv_veranstalter_content.setText(jsonVeranstalter);
                            String jsonStartDateAndTime = StringEscapeUtils.unescapeHtml4(jsonObject.getString("startDateAndTime"));
                            tv_beginn_content.setText(jsonStartDateAndTime);
                            // For example, "Spieldauer: 1 x 10 min, Pause 2 min" becomes "1 x 10
                            // min" and "Pause 2 min" on two lines.
                            String jsonMatchDuraStr = StringEscapeUtils.unescapeHtml4(removeWords(jsonObject.getString("matchDuraStr"), "Spieldauer: ").replaceAll(", ", "\n"));
                            tv_spieldauer_content.setText(jsonMatchDuraStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Log.e("StriBuild&BuffRea", "Error converting result "
                                + e.toString());
                    }
                }
            }


        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return false;
    }

    @Override
    public void onClick(View v){
        // Only the logo and the calendar button are registered with this listener; any other id
        // falls through the switch.
        switch(v.getId()) {
            case (R.id.tipstarlogo1):
                openBrowser(iv_tipstarlogo1);
                break;

            case(R.id.btn_turnierinkalender):
                toKalender();
                break;


        }
    }

    public void openBrowser(View v) {
        // The URL comes from the view's tag, which must hold a String.
        String url = (String) v.getTag();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void toKalender(){
        // Rereads the stored body at click time, so a change to the current tournament since the
        // view was built is picked up.
        turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, context.MODE_PRIVATE);
        current_turnier=appData.getString(TURNIER_PREFS_ID,"leer");
        jsonData=turnierData.getString(current_turnier,"leer");

        if(jsonData.equals("leer")){Toast.makeText(context, getResources().getString(R.string.bitteneustartenturnierdatennichtladbar), Toast.LENGTH_SHORT).show();}
        else{

            try {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    String jsonName = StringEscapeUtils.unescapeHtml4(jsonObject.getString("name"));
                    String jsonLocationStr = StringEscapeUtils.unescapeHtml4(jsonObject.getString("locationStr").replaceAll(", ","\n"));
                    String jsonBeginn = StringEscapeUtils.unescapeHtml4(jsonObject.getString("startDateAndTime"));
                    String jsonEnde = StringEscapeUtils.unescapeHtml4(jsonObject.getString("endDateAndTime"));

                    // Both times must begin with text in this pattern. They are read in the
                    // device's default time zone, and getTime then gives the epoch milliseconds
                    // used for the calendar extras.
                    SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        Date jsonBeginn_date = myDateFormat.parse(jsonBeginn);
                        Date jsonEnde_date = myDateFormat.parse(jsonEnde);


                        long start = jsonBeginn_date.getTime();
                        long end = jsonEnde_date.getTime();

                        System.out.println("Date in milli :: " + start);


                        // ACTION_EDIT with the event item type opens a calendar event editor
                        // prefilled from these extras.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", start);
                        // The location keeps the line breaks added for display.
                        intent.putExtra("eventLocation",jsonLocationStr);
                        intent.putExtra("endTime", end);
                        intent.putExtra("title", jsonName);
                        startActivity(intent);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
                catch(JSONException e){e.printStackTrace();}
            } catch (Exception e) {
                Log.e("StriBuild&BuffRea", "Error converting result "
                        + e.toString());
            }
        }
    }

    /**
     * The same literal replace as in TurnierortActivity; onCreateView uses it to strip the
     * "Spieldauer: " label.
     */
    public static String removeWords(String str,  String remove)
    {
        return str.replace(remove, "");
    }

}
