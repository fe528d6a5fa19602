/*
 * Single-method callback receiving the clicked object and the item's position.
 */
package com.calterel.chargingpile.dialog;

public interface OnItemClickListener {
	void onItemClick(Object object, int position);
}
