package com.calterel.chargingpile.javabean;

import java.util.ArrayList;

/** 
 * Title: NewsList
 * Description: 公告列表
 */
public class NewsList {
	/**
	 * list has no Expose, so a Gson that requires Expose leaves it null.
	 */
	public ArrayList<NewsListBean> list;

}
