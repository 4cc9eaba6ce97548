package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Made by the host for one activity; ad views are laid over that activity's content.
 */
public class ADContainer {
    public final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public void addADView(View view, String name) {
        // A view with no layout params fills the activity's content area. Params already set on
        // the view are kept as they are.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        activity.addContentView(view, params);
    }
}
