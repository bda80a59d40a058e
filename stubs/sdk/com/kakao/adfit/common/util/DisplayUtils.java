// Stand-in for Kakao AdFit's DisplayUtils: pixel to dp conversion.
package com.kakao.adfit.common.util;

import android.content.Context;

public class DisplayUtils {

    public static int pxToDp(float px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
