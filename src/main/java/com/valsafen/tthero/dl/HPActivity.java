/*
 * Adapts the Downjoy SDK to HpBaseIPlatform for this game. initSDK builds an exit confirmation
 * dialog, creates the Downjoy instance from SdkConfig values and opens its member center, then
 * calls initSDKComplete. login, payItem and the toolbar methods depend on that instance. SDK
 * callbacks are turned into onLoginSuccess, onPaySuccess and their cancel and error variants, with
 * the result fields packed into maps. Activity pause, resume and destroy are forwarded to the SDK,
 * and onDestroy releases it.
 */
package com.valsafen.tthero.dl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.valsafen.tthero.base.HpBaseActivity;
import com.valsafen.tthero.base.HpBaseIPlatform;
import com.valsafen.tthero.base.HpBaseUtil;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import java.util.HashMap;

public class HPActivity extends HpBaseActivity implements HpBaseIPlatform {

	/**
	 * Built in initSDK and shown by exit.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	private Downjoy downjoy;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(this);
	}

	/**
	 * Every numeric key (Id, count, price, playerId, serverId) must hold a decimal integer; a
	 * missing or malformed one throws NumberFormatException before the payment dialog opens.
	 * Always returns 0, and the outcome arrives later through the callbacks.
	 */
	@Override
	public int payItem(HashMap<String, String> extraMap) {
				int id = Integer.parseInt(extraMap.get("Id"));
				String title = extraMap.get("title");
				int count = Integer.parseInt(extraMap.get("count"));
				int price = Integer.parseInt(extraMap.get("price"));
				int playerId = Integer.parseInt(extraMap.get("playerId"));
				int serverId = Integer.parseInt(extraMap.get("serverId"));
				String transId = extraMap.get("transId");
				dlSdkRecharge(id, count, serverId, playerId, price, transId,
						title);

		return 0;
	}

	/**
	 * Only price, title and transId reach the payment dialog, and price becomes a float amount.
	 */
	private void dlSdkRecharge(int id, int count, int serverId, int playerId,
			int price, String transId, String title) {

		final float money = price;
		downjoy.openPaymentDialog(this, money, title, transId,
				new CallbackListener() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onPaymentSuccess(String orderNo) {
						HashMap<String, String> retArgs = new HashMap<String, String>();
						retArgs.put("orderId", orderNo);
						// For example, a price of 600 gives a money value of 600.0, so orderAmount
						// is "600.0".
						retArgs.put("orderAmount", "" + money);
						HPActivity.this.onPaySuccess(retArgs);
					}

					@Override
					public void onPaymentError(DownjoyError error, String orderNo) {
						// Error code 103 is reported as a cancel; every other payment error is
						// reported as a failure.
						if (error.getMErrorCode() == 103) {
							 HPActivity.this.onPayCancel();
						} else {

							 HPActivity.this.onPayError();
						}
					}

					@Override
					public void onError(Error error) {
						HPActivity.this.onPayError();
					}
				});
	}

	/**
	 * initSDKComplete is called right after the member center dialog is requested, without waiting
	 * for any of its callbacks.
	 */
	@Override
	public void initSDK() {

		alertDialogBuilder = new AlertDialog.Builder(this)
				.setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f")
				.setTitle("\u63d0\u793a")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setPositiveButton("\u662f",
						new DialogInterface.OnClickListener() {
							// The positive button ends the process; the negative button only
							// dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								System.exit(0);
							}
						})
				.setNegativeButton("\u5426",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

		downjoy = Downjoy.getInstance(this, SdkConfig.MERCHANT_ID, SdkConfig.APP_ID,
				SdkConfig.serverSeqNum, SdkConfig.APP_KEY);
		downjoy.setInitLocation(5);
		downjoy.setRestartOnSwitchAccount(false);
		downjoy.openMemberCenterDialog(this, new CallbackListener() {
			@Override
			public void onSwitchAccountAndRestart() {
			}

			@Override
			public void onError(Error error) {
				error.getMessage();
			}
		});
		initSDKComplete();

	}

	@Override
	public void login() {
		if (downjoy != null) {
			downjoy.openLoginDialog(this, new CallbackListener() {

				private static final long serialVersionUID = 1L;

				@Override
				public void onLoginSuccess(Bundle bundle) {
					String memberId = bundle.getString("dj_mid");
					String token = bundle.getString("dj_token");
					HashMap<String, String> retArgs = new HashMap<String, String>();
					retArgs.put("sid", token);
					retArgs.put("userId", memberId);

					HPActivity.this.onLoginSuccess(retArgs);
				}

				@Override
				public void onLoginError(DownjoyError error) {
					// error code 100 means the user cancelled the login
					if (error.getMErrorCode() == 100) {
						HPActivity.this.onLoginCancel();
					} else {
						error.getMErrorMessage();
						HPActivity.this.onLoginError();
					}
				}

				@Override
				public void onError(Error error) {
					String errorMessage = error.getMessage();
					if (error != null)
						Log.e("SDK LOGIN ERROR", errorMessage);
					HPActivity.this.onLoginError();
				}

			});
		}
	}

	@Override
	public void logout() {
		// Every callback below is empty, so no logout result is reported from here.
		if (downjoy != null) {
			downjoy.logout(this, new CallbackListener() {
				
				private static final long serialVersionUID = -6723052244071018200L;

				@Override
				public void onLogoutSuccess() {
					
				}
				
				@Override
				public void onLogoutError(DownjoyError error) {
					
				}
				
				@Override
				public void onError(Error error) {
					
				}
				
			});
		}
	}

	@Override
	public void setUserData(HashMap<String, String> args) {

	}

	@Override
	public String getPackageNameOfPlatform() {
		return this.getPackageName();
	}

	@Override
	public boolean isCanPay() {
		return true;
	}

	@Override
	public boolean isShowCenterButton() {
		return false;
	}

	@Override
	public boolean isShowSwitchButton() {
		return false;
	}

	@Override
	public void showUserCenter() {

	}

	@Override
	public void switchAccount() {

	}

	public void setSdkTransId(String transId) {

	}

	@Override
	public int showSplashscreen() {
		setContentView(R.layout.splashscreen);
		return 2000;
	}

	@Override
	public int getPlatformID() {

		// Comes from the TYPE_DL enum entry; HpBaseNative.getPlatformID returns this value.
		return HpBaseUtil.PLATFORM_NUM.TYPE_DL.getValue();
	}

	@Override
	public String getPlatformNameAbbr() {
		// Returned through HpBaseNative for the platform_abbr param and, by default, for
		// platform_name.
		return "dl";
	}

	/**
	 * Needs downjoy set by initSDK and not yet cleared by onDestroy.
	 */
	@Override
	public void showToolBar() {
		downjoy.showFloatingButton();
	}

	@Override
	public void hideToolBar() {
		downjoy.hideFloatingButton();
	}

	@Override
	public void exit() {
		// Does nothing until _isSdkInited is true.
		if (_isSdkInited) {
			alertDialogBuilder.show();
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (downjoy != null) {
			downjoy.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (downjoy != null) {
			downjoy.resume(this);
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting downjoy to null makes later login, logout, pause and resume calls skip the SDK.
		if (downjoy != null) {
			downjoy.destroy();
			downjoy = null;
		}
	}

	@Override
	public void setSdkExtraData(HashMap<String, String> args) {
		
	}
	
	@Override
	public void setParam(HashMap<String, String> args) {
		
	}
}
