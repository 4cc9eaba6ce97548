/*
 * Frame that fixes one side from the other at measure time.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps width:height at its ratio once one is set: in portrait (orientation 1) the height follows
 * the width, otherwise the width follows the height.
 */
public class RatioFrameLayout extends FrameLayout {
    public float ratio;
    public int screenOrientation;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from the configuration's orientation; setScreenOrientation can override it later.
        screenOrientation = context.getResources().getConfiguration().orientation;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Requests a new layout pass so the ratio applies on the next measure.
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0, the default, leaves the parent's specs untouched.
        if (ratio > 0) {
            if (screenOrientation == 1) {
                // For example, width 1080 with ratio 1.5 gives an exact height of 720.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
            } else {
                // For example, height 600 with ratio 1.5 gives an exact width of 900.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
