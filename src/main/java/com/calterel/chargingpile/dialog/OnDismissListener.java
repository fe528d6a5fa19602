/*
 * Single-method callback that receives an object when it is dismissed.
 */
package com.calterel.chargingpile.dialog;

public interface OnDismissListener {
	void onDismiss(Object object);
}
