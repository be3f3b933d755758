/*
 * Returns the display's heightPixels in landscape and widthPixels in portrait, taken from the
 * application context's resources. Any other orientation value leaves the result at 0. For
 * example, a 1080×1920 portrait metric gives 1080.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ViewUtil {
	public static int getCenterMenuAdapterWidth(Context context) {
		int gallaryWidth = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = new DisplayMetrics();
		    dm = context.getApplicationContext().getResources().getDisplayMetrics();
	        gallaryWidth = dm.heightPixels;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics = context.getApplicationContext().getResources().getDisplayMetrics();
           gallaryWidth = metrics.widthPixels;
        }

		return gallaryWidth;
	}
}
