/*
 * Plain data holder for one match: both team names, venue, date, id, both goal counts as text,
 * group, two team images, the player's two tips and points. Only the four-argument constructor
 * sets values at creation. Every other field starts as null, and id as 0, until its setter is
 * called. Goals are kept as strings, so an absent score can be the text "null", which
 * SingleMatchgroupGroupGamesAdapter checks before display.
 */
package com.rendafen.portakcup;

import android.graphics.Bitmap;

public class Spiel {
    private String mannschaftName1;
    private String mannschaftName2;
    private String austragungsOrt;
    private String spielDatum;
    private int id;
    private String toreM1;
    private String toreM2;
    private String gruppe;
    /**
     * Both fields hold Bitmaps and are reached through getFlagge1/setFlagge1 and
     * getFlagge2/setFlagge2.
     */
    private Bitmap logoUrl1;
    private Bitmap logoUrl2;
    private String playerTippMannschaft1;
    private String playerTippMannschaft2;
    private String points;

    /**
     * Leaves every reference field null; callers must fill the fields the adapter reads, such as
     * names and goals.
     */
    public Spiel(){}

    public Spiel(String mannschaftName1, String mannschaftName2,
                 String austragungsOrt, String spielDatum) {
        super();
        this.mannschaftName1 = mannschaftName1;
        this.mannschaftName2 = mannschaftName2;
        this.austragungsOrt = austragungsOrt;
        this.spielDatum = spielDatum;
    }

    public String getMannschaftName1() {
        return mannschaftName1;
    }

    public void setMannschaftName1(String mannschaftName1) {
   	 this.mannschaftName1=mannschaftName1;
    }

    public String getMannschaftName2() {
        return mannschaftName2;
    }

    public void setMannschaftName2(String mannschaftName2) {
        this.mannschaftName2=mannschaftName2;
    }

    public String getAustragungsOrt() {
        return austragungsOrt;
    }

    public void setAustragungsOrt(String austragungsOrt) {
       this.austragungsOrt=austragungsOrt;
    }

    public String getSpielDatum() {
        return spielDatum;
    }

    public void setSpielDatum(String spielDatum) {
          this.spielDatum=spielDatum;
    }
    public int getId() {
   	 return id;
    }

    public void setId(int id) {
   	 this.id = id;
    }
    /**
     * Goals are strings, not numbers, so callers compare or parse them as text.
     */
    public void setToreM1(String toreM1){this.toreM1=toreM1;}
    public void setToreM2(String toreM2){this.toreM2=toreM2;}
    public String getToreM1(){return toreM1;}
    public String getToreM2(){return toreM2;}
    public void setGruppe(String gruppe) {
   	 this.gruppe = gruppe;
    }

    public String getGruppe() {
   	 return gruppe;
    }

    public String getPlayerTippMannschaft1(){ return playerTippMannschaft1;}
    public String getPlayerTippMannschaft2(){ return playerTippMannschaft2;}
    public String getPoints(){ return points; }
    public void setPlayerTippMannschaft1(String i){ playerTippMannschaft1=i;}
    public void setPlayerTippMannschaft2(String i){ playerTippMannschaft2=i;}
    public void setPoints(String i){ points=i; }
    public void setFlagge1(Bitmap i){ logoUrl1=i; }
    public Bitmap getFlagge1(){ return logoUrl1;}
    public void setFlagge2(Bitmap i){ logoUrl2=i; }
    public Bitmap getFlagge2(){ return logoUrl2;}
}
