/*
 * Hosts four action bar tabs over a ViewPager and keeps the two in step: choosing a tab moves the
 * pager to the same index, and swiping the pager selects the matching tab. The back key leads to
 * ChooseTurnierActivity. When the flag from the intent is false, it leads instead to
 * SplashActivity with the close extra, which ends the app.
 */
package com.rendafen.portakcup;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class SwipeTab extends FragmentActivity implements ActionBar.TabListener {

    private ViewPager viewPager;
    private TabPagerAdapter mAdapter;
    private ActionBar actionBar;
    private String[] tabs = { "a", "b", "c","d" }; // dummy values, not used

    private SharedPreferences turnierData;

    private boolean chooseTurnierMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.tab_main);
        getActionBar().setTitle(this.getResources().getString(R.string.app_name));

        // Defaults to true when the extra is missing, which makes back return to the tournament
        // chooser.
        chooseTurnierMode=getIntent().getBooleanExtra("chooseTurnierMode", true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        // The pager and its adapter are set up before tabs are added. Adding the first tab selects
        // it and calls onTabSelected, which already uses viewPager.
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Adding Tabs
        actionBar.addTab(actionBar.newTab().setText(this.getResources().getString(R.string.tab_info)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(this.getResources().getString(R.string.tab_spielplan)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(this.getResources().getString(R.string.tab_ort)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(this.getResources().getString(R.string.tab_mehr)).setTabListener(this));


        /**
         * on swiping the viewpager make respective tab selected
         * */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
    }
    @Override
    public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }
    @Override
    public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onBackPressed(){
        // CLEAR_TOP removes the screens above the target when it is already in the task.
        if(chooseTurnierMode) {
            Intent toChoose = new Intent(getApplicationContext(), ChooseTurnierActivity.class);
            toChoose.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toChoose);
        }else{
            Intent toSplash = new Intent(getApplicationContext(), SplashActivity.class);
            toSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // SplashActivity finishes itself after its delay when it sees this extra, so back from
            // this screen closes the app.
            toSplash.putExtra(SplashActivity.CLOSE_APP, SplashActivity.CLOSE_APP);
            startActivity(toSplash);
        }
    }

}
