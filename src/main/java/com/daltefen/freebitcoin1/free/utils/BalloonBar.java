/*
 * Draws a row of equal-size image indicators, one per page, each inside its own wrapper layout,
 * and marks one of them as current. setPages adds or removes wrappers, and setCurrent sizes every
 * indicator from the bar's own height and swaps the images. Height is zero until layout, so
 * onLayout repeats setCurrent until a height has been recorded. The percentage and image setters
 * take effect only on the next setCurrent call.
 */
package com.daltefen.freebitcoin1.free.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BalloonBar extends LinearLayout {
    /**
     * current is the highlighted index; dimen holds the last height read by setCurrent and stays 0
     * until the view has been measured.
     */
    private int current, dimen = 0;
    /**
     * Fractions of the height: with a 100 px bar, each inactive image gets 15 px padding and each
     * wrapper gets 60 px left padding.
     */
    private double paddingPerc = 0.15d, marginPerc = 0.6d;

    private int primaryImage;
    private int secondaryImage;

    public BalloonBar(Context context) {
        super(context);
    }

    public BalloonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaddingPerc(double paddingPerc) {
        this.paddingPerc = paddingPerc;
    }

    public void setMarginPerc(double marginPerc) {
        this.marginPerc = marginPerc;
    }

    public void setPrimaryImage(int primaryImage) {
        this.primaryImage = primaryImage;
    }

    public void setSecondaryImage(int secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // sizes depend on the height, so apply them once it is known
        if (dimen == 0) {
            setCurrent(current);
        }
    }

    public void setPages(int pages) {
        int currentChild = getChildCount();

        // Extra pages are dropped from the front, so the remaining indicators shift left. Wrappers
        // appended below get no size or image until setCurrent runs again.
        for (; currentChild > pages; currentChild--) {
            removeViewAt(0);
        }

        for (; currentChild < pages; currentChild++) {
            LinearLayout l = new LinearLayout(getContext());
            ImageView i = new ImageView(getContext());
            l.addView(i);
            addView(l);
        }
    }

    public void setCurrent(int current) {
        this.current = current;

        dimen = getHeight();

        if (dimen > 0) {
            int padding = (int) (dimen * paddingPerc), margin = (int) (dimen * marginPerc);

            for (int i = 0; i < getChildCount(); i++) {
                LinearLayout l = (LinearLayout) getChildAt(i);
                l.setPadding(margin, 0, 0, 0);

                ImageView balloon = (ImageView) l.getChildAt(0);
                balloon.setMinimumHeight(dimen);
                balloon.setMinimumWidth(dimen);
                balloon.setPadding(padding, padding, padding, padding);
                balloon.setImageResource(secondaryImage);

            }

            // The current indicator loses its padding, so its image fills the whole square and
            // looks larger. An index at or past the child count leaves every indicator on the
            // secondary image.
            if (current < getChildCount()) {
                LinearLayout l = (LinearLayout) getChildAt(current);
                ImageView balloon = (ImageView) l.getChildAt(0);

                balloon.setPadding(0, 0, 0, 0);
                balloon.setImageResource(primaryImage);
            }
        }
    }
}
