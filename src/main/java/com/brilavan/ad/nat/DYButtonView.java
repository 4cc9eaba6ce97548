/*
 * Text button whose background is rebuilt on each colour change: a RippleDrawable over a solid
 * ColorDrawable.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Button of the splash view: its colour with a ripple of the ripple colour when pressed.
 */
public class DYButtonView extends TextView {
    public int buttonColor;
    public int ripplesColor;

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        // Both setters rebuild the whole background from the two fields, so a colour set earlier
        // is kept; an unset colour is 0.
        updateBackground();
    }

    public void setRipplesColor(int ripplesColor) {
        this.ripplesColor = ripplesColor;
        updateBackground();
    }

    private void updateBackground() {
        // Each call makes a new drawable rather than changing the old one.
        setBackground(new RippleDrawable(ColorStateList.valueOf(ripplesColor), new ColorDrawable(buttonColor), null));
    }
}
