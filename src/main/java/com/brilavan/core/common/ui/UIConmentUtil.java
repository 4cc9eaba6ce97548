package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Static view helpers that keep no state.
 */
public class UIConmentUtil {
    /** Takes the view out of its parent; a null view or one without a parent is left as it is. */
    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
