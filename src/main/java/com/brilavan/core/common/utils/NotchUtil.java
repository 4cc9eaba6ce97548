package com.brilavan.core.common.utils;

import android.content.Context;

public class NotchUtil {
    /** The framework's status_bar_height in px, 0 when it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
