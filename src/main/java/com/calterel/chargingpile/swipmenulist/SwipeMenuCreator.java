package com.calterel.chargingpile.swipmenulist;

/**
 * Used to build a item menu when swipe item.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * Implementations fill the menu passed in; nothing is returned, so all output goes through
	 * that argument.
	 */
	void create(SwipeMenu menu);

}
