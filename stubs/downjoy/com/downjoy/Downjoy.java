/*
 * Stand-in for the Downjoy SDK's Downjoy class (a sign-in and payment service, not rebuilt here).
 * Each dialog and logout keeps what it is handed and answers nothing by itself: a test answers
 * through the kept listener, as the user and Downjoy's server would. The floating button and the
 * lifecycle calls leave state a test can read.
 */
package com.downjoy;

import android.content.Context;

public class Downjoy {
	private static Downjoy instance;

	public final String merchantId;
	public final String appId;
	public final String serverSeqNum;
	public final String appKey;
	public CallbackListener memberCenterListener;
	public CallbackListener loginListener;
	public CallbackListener logoutListener;
	public CallbackListener paymentListener;
	public float paymentAmount;
	public String paymentProduct;
	public String paymentExtInfo;
	public boolean floatingButtonShown;
	public boolean paused;
	public boolean destroyed;

	private Downjoy(String merchantId, String appId, String serverSeqNum, String appKey) {
		this.merchantId = merchantId;
		this.appId = appId;
		this.serverSeqNum = serverSeqNum;
		this.appKey = appKey;
	}

	/** The one instance, made on the first call after start or after destroy. */
	public static Downjoy getInstance(Context context, String merchantId, String appId,
			String serverSeqNum, String appKey) {
		if (instance == null) {
			instance = new Downjoy(merchantId, appId, serverSeqNum, appKey);
		}
		return instance;
	}

	/** Where the floating button first stands; the stand-in draws none. */
	public void setInitLocation(int location) {
	}

	/** The stand-in never switches accounts, so it never restarts. */
	public void setRestartOnSwitchAccount(boolean restart) {
	}

	public void openMemberCenterDialog(Context context, CallbackListener listener) {
		memberCenterListener = listener;
	}

	public void openLoginDialog(Context context, CallbackListener listener) {
		loginListener = listener;
	}

	public void logout(Context context, CallbackListener listener) {
		logoutListener = listener;
	}

	public void openPaymentDialog(Context context, float amount, String productName,
			String extInfo, CallbackListener listener) {
		paymentAmount = amount;
		paymentProduct = productName;
		paymentExtInfo = extInfo;
		paymentListener = listener;
	}

	public void showFloatingButton() {
		floatingButtonShown = true;
	}

	public void hideFloatingButton() {
		floatingButtonShown = false;
	}

	public void pause() {
		paused = true;
	}

	public void resume(Context context) {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
		instance = null;
	}
}
