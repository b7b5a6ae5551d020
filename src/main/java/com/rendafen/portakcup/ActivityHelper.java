package com.rendafen.portakcup;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Setup shared by all screens: the lists and tables are laid out for portrait, so every screen is
 * held in portrait.
 */
public class ActivityHelper {

    /**
     * Call before setContentView, as ChooseIDActivity does, so the first layout is already built
     * in portrait.
     */
    public static void initialize(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
