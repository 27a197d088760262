/*
 * Contract for a platform SDK adapter: HpBaseNative forwards login, logout, payment, toolbar and
 * data requests to it on its handler thread, and passes its answers (can pay, button visibility,
 * ID, abbreviation) back to native code.
 */
package com.valsafen.tthero.base;

import java.util.HashMap;

public interface HpBaseIPlatform {
	public void initSDK();
	public void login();
	public void logout();
	public int payItem( HashMap< String, String > extraMap );
	public void setSdkExtraData( HashMap< String, String > extraMap );
	public void setUserData( HashMap< String, String > extraMap );
	public void exit();
	public int getPlatformID();
	public boolean isCanPay();
	public boolean isShowSwitchButton();
	public boolean isShowCenterButton();
	public void showUserCenter();
	public void switchAccount();
	public void setParam(HashMap<String, String> extraMap);
	public int showSplashscreen();
	public void showToolBar();
	public void hideToolBar();
	public String getPackageNameOfPlatform();
	public String getPlatformNameAbbr();
}
