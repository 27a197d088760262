/*
 * Values that initSDK passes to Downjoy.getInstance: merchant ID, app ID, server sequence number
 * and app key.
 */
package com.valsafen.tthero.dl;

public class SdkConfig {
	public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String PAYMENT_KEY = "YOUR_PAYMENT_KEY";
	public static final String serverSeqNum = "1";
}
