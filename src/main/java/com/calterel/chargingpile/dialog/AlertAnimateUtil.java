package com.calterel.chargingpile.dialog;

import android.view.Gravity;

import com.calterel.chargingpile.R;

public class AlertAnimateUtil {

	private static final int INVALID = -1;

	/**
	 * Returns the animation resource for the given gravity, or INVALID if there is none.
	 */
	static int getAnimationResource(int gravity, boolean isInAnimation) {
		int res = INVALID;

		switch (gravity) {
            case Gravity.CENTER:
                res = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;

            case Gravity.BOTTOM:
                res = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }

		return res;
	}
}
