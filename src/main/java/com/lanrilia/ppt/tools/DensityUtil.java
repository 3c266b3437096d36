package com.lanrilia.ppt.tools;

import com.lanrilia.ppt.MyApplication;

/**
 * dp to pixels with the display density of the application context.
 */
public class DensityUtil {

    public static int dpToPx(int dp) {
        return dip2pxRatio(dp);
    }

    public static int dip2pxRatio(float dp) {
        float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
