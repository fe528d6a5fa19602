package com.calterel.chargingpile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout for vertical pulls only; horizontal drags stay with the child (see CustomSwipRefrshLayout).
 */
public class VerticalSwipeRefreshLayout extends CustomSwipRefrshLayout {

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
