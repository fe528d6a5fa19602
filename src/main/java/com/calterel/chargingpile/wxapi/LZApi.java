package com.calterel.chargingpile.wxapi;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface for requesting a WeChat Pay prepay order.
 */
public interface LZApi {


	/**
	 * orderID fills the path segment; the result arrives asynchronously through callback.
	 */
	@GET("/wxpay/prepay/{orderID}/")
	void getPrepay(@Path("orderID") String orderID, Callback<PrePayModel> callback);

}
