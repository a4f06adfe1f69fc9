/*
 * Returns the width in pixels of the default display, measured through the given activity's window
 * manager.
 */
package com.garledor.ticket.tool;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

    // 屏幕宽度(px)
    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
