/*
 * Turns a list of Spiel objects into rows of a match list. getView inflates a fresh row for every
 * position and fills in both team names, the venue, the date and the score. Team images are set
 * and then hidden. The constructor stores the inflater in a static field and reads the admin flag
 * from "MyPrefs".
 */
package com.rendafen.portakcup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class SingleMatchgroupGroupGamesAdapter extends BaseAdapter
{
    Context context;
    List<Spiel> result;
    int[] imageId;
    /**
     * Static, so it is shared by all instances, and each construction replaces it with one from
     * the newest context.
     */
    private static LayoutInflater inflater = null;
    private HashMap<String, String> mapping;
    Button myBtn;
    private String admin;
    private int spielId;
    private String overviewType;
    
    public SingleMatchgroupGroupGamesAdapter(Context context, List<Spiel> result) {
        this.result = result;
        this.context = context;
        //Menu item layout laden
		inflater = (LayoutInflater) context.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
        
		//shared prefs für admin status laden
		SharedPreferences prefs2 = context.getSharedPreferences("MyPrefs",	Context.MODE_PRIVATE);
		// Defaults to "0" when no admin value is stored.
		admin = prefs2.getString("admin", "0");
        
    }
    public int getCount() {
        return result.size();
    }
    /**
     * Returns the index, not the Spiel; callers needing the match must read result themselves.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }

    //Zum referenzieren der einzelnen elemente im listview_item
	public class Holder
    {
        ImageView iV;
        ImageView iV1;
        ImageView iV2;
        ImageView iV3;
        
        TextView tv;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        
        TextView tv_points;
        
        TextView toreTippM1;
        TextView toreTippM2;

    }
    
   //we get the raw data in form of the view, and then have to interact with elements.
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row and Holder are made on every call and convertView is not reused, so scrolling
        // inflates a row each time.
        final Holder holder = new Holder();
        final View rowView;
        rowView = inflater.inflate(R.layout.activity_matchesofgroups_item, null);
        
        holder.tv = (TextView) rowView.findViewById(R.id.spiele_m1);
        holder.tv.setText(result.get(position).getMannschaftName1());
        
        holder.tv1 = (TextView) rowView.findViewById(R.id.spiele_m2);
        holder.tv1.setText(result.get(position).getMannschaftName2());
        
        holder.tv2 = (TextView) rowView.findViewById(R.id.toreM1);
        holder.tv3 = (TextView) rowView.findViewById(R.id.toreM2);
        
        holder.tv4 = (TextView) rowView.findViewById(R.id.spiel_ort);
        holder.tv4.setText(result.get(position).getAustragungsOrt());
        
        holder.tv5 = (TextView) rowView.findViewById(R.id.betView_text_t2);
        holder.tv5.setText(result.get(position).getSpielDatum());
        
        holder.iV = (ImageView) rowView.findViewById(R.id.imageViewM1);
        Bitmap imgView1 = result.get(position).getFlagge1();
        holder.iV.setImageBitmap(imgView1);
        
        holder.iV1 = (ImageView) rowView.findViewById(R.id.imageViewM2);
        Bitmap imgView2 = result.get(position).getFlagge2();
        holder.iV1.setImageBitmap(imgView2);
        
        
        // GONE hides the images and also removes their space from the layout.
        holder.iV.setVisibility(View.GONE);
        holder.iV1.setVisibility(View.GONE);
        
        // A missing score is the literal text "null". Both goals then show "-"; a Java null here
        // would throw instead.
        if (!result.get(position).getToreM1().equals("null")){
	        holder.tv2.setText(String.valueOf(result.get(position).getToreM1()));
	        holder.tv3.setText(String.valueOf(result.get(position).getToreM2()));
        }
        else{
        	holder.tv2.setText("-");
	        holder.tv3.setText("-");
        }

        return rowView;
    }
 
}
