package com.valsafen.tthero.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.valsafen.tthero.base.HpBaseNative;
import com.valsafen.tthero.base.HpBaseUtil;
import com.valsafen.tthero.base.ShadowHpBaseNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HPActivityTest {
	private ActivityController<? extends Activity> controller;

	@Before
	public void clearEngineCalls() {
		ShadowHpBaseNative.calls.clear();
	}

	@After
	public void closeActivity() {
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static Downjoy downjoy() {
		return Downjoy.getInstance(null, null, null, null, null);
	}

	/** Launches the activity and waits out the splash screen, so that the SDK is ready. */
	private Downjoy launch(Class<? extends HPActivity> type) {
		controller = Robolectric.buildActivity(type).setup();
		idle(2000);
		ShadowHpBaseNative.calls.clear();
		return downjoy();
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static List<Object> call(Object... nameAndArguments) {
		return Arrays.asList(nameAndArguments);
	}

	@Test
	public void launcherStartShowsSplashThenInitsDownjoy() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		controller = Robolectric.buildActivity(type, launch).setup();
		assertNotNull(controller.get().findViewById(R.id.splashscreen));

		HpBaseNative.exit(false);
		idle(1999);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		idle(1);
		Downjoy dj = downjoy();
		assertEquals(SdkConfig.MERCHANT_ID, dj.merchantId);
		assertEquals(SdkConfig.APP_ID, dj.appId);
		assertEquals(SdkConfig.serverSeqNum, dj.serverSeqNum);
		assertEquals(SdkConfig.APP_KEY, dj.appKey);
		assertNotNull(dj.memberCenterListener);
		HpBaseNative.exit(false);
		idle(0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void loginAnswersReachTheGame() {
		Downjoy dj = launch(HPActivity.class);
		HpBaseNative.login();
		idle(0);
		Bundle member = new Bundle();
		member.putString("dj_mid", "42");
		member.putString("dj_token", "token-1");
		dj.loginListener.onLoginSuccess(member);
		dj.loginListener.onLoginError(new DownjoyError(100, "cancelled"));
		dj.loginListener.onLoginError(new DownjoyError(101, "refused"));
		dj.loginListener.onError(new Error("no network"));
		assertEquals(Arrays.asList(call("onLoginSuccess", map("sid", "token-1", "userId", "42")),
				call("onLoginCancel"), call("onLoginError"), call("onLoginError")),
				ShadowHpBaseNative.calls);
	}

	@Test
	public void logoutReachesDownjoyAfterOneSecond() {
		Downjoy dj = launch(HPActivity.class);
		HpBaseNative.logout();
		idle(999);
		assertNull(dj.logoutListener);
		idle(1);
		assertNotNull(dj.logoutListener);
	}

	@Test
	public void payOpensDialogAndAnswersReachTheGame() {
		Downjoy dj = launch(HPActivity.class);
		HashMap<String, String> order = map("Id", "7", "title", "Gems", "count", "1", "price", "6",
				"playerId", "9", "serverId", "2", "transId", "T-1");
		HpBaseNative.recharge(order);
		idle(0);
		assertEquals(6.0f, dj.paymentAmount, 0f);
		assertEquals("Gems", dj.paymentProduct);
		assertEquals("T-1", dj.paymentExtInfo);
		dj.paymentListener.onPaymentSuccess("O-1");
		dj.paymentListener.onPaymentError(new DownjoyError(103, "cancelled"), "O-2");
		dj.paymentListener.onPaymentError(new DownjoyError(104, "refused"), "O-3");
		dj.paymentListener.onError(new Error("no network"));
		assertEquals(Arrays.asList(call("onPaySuccess", map("orderId", "O-1", "orderAmount", "6.0")),
				call("onPayCancel"), call("onPayError"), call("onPayError")),
				ShadowHpBaseNative.calls);

		dj.paymentListener = null;
		order.put("price", "six");
		HpBaseNative.recharge(order);
		try {
			idle(0);
			fail("a non-numeric price opened the payment dialog");
		} catch (NumberFormatException expected) {
			assertNull(dj.paymentListener);
		}
	}

	@Test
	public void exitAndBackKeyShowConfirmDialogWhoseNegativeButtonDismisses() {
		launch(HPActivity.class);
		HpBaseNative.exit(false);
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(controller.get().isFinishing());

		controller.get().onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void floatingButtonShownThenHidden() {
		Downjoy dj = launch(HPActivity.class);
		HpBaseNative.showSdkFloatButton(true);
		idle(0);
		assertTrue(dj.floatingButtonShown);
		HpBaseNative.showSdkFloatButton(false);
		idle(0);
		assertFalse(dj.floatingButtonShown);
	}

	@Test
	public void lifecycleReachesDownjoyAndDestroyStopsLoginAndLogout() {
		Downjoy dj = launch(HPActivity.class);
		controller.pause();
		assertTrue(dj.paused);
		controller.resume();
		assertFalse(dj.paused);
		controller.pause().stop().destroy();
		assertTrue(dj.destroyed);

		HpBaseNative.login();
		HpBaseNative.logout();
		idle(1000);
		assertNull(dj.loginListener);
		assertNull(dj.logoutListener);
	}

	@Test
	public void platformFactsComeFromHpActivityElseDefaults() {
		launch(HPActivity.class);
		assertEquals(HpBaseUtil.PLATFORM_NUM.TYPE_DL.getValue(), HpBaseNative.getPlatformID());
		assertEquals("dl", HpBaseNative.getPlatformNameAbbr());
		assertTrue(HpBaseNative.isCanPay());
		assertFalse(HpBaseNative.isShowCenterButton());
		assertFalse(HpBaseNative.isShowSwitchButton());

		HpBaseNative.init(controller.get(), null);
		assertEquals(-1, HpBaseNative.getPlatformID());
		assertEquals("", HpBaseNative.getPlatformNameAbbr());
		assertTrue(HpBaseNative.isCanPay());
		assertTrue(HpBaseNative.isShowCenterButton());
		assertTrue(HpBaseNative.isShowSwitchButton());
	}

	/** HPActivity with each routed method recorded before its own body runs. */
	public static class RoutedActivity extends HPActivity {
		final List<Object> routed = new ArrayList<Object>();

		@Override
		public void setSdkExtraData(HashMap<String, String> args) {
			routed.add(args);
			super.setSdkExtraData(args);
		}

		@Override
		public void setParam(HashMap<String, String> args) {
			routed.add(args);
			super.setParam(args);
		}

		@Override
		public void setUserData(HashMap<String, String> args) {
			routed.add(args);
			super.setUserData(args);
		}

		@Override
		public void showUserCenter() {
			routed.add("showUserCenter");
			super.showUserCenter();
		}

		@Override
		public void switchAccount() {
			routed.add("switchAccount");
			super.switchAccount();
		}
	}

	@Test
	public void routedCallsReachHpActivity() {
		Downjoy dj = launch(RoutedActivity.class);
		HashMap<String, String> extra = map("transId", "T-1");
		HashMap<String, String> param = map("server", "2");
		HashMap<String, String> user = map("level", "10");
		HpBaseNative.setSdkExtraData(extra);
		HpBaseNative.set_param(param);
		HpBaseNative.setUserData(user);
		HpBaseNative.showUserCenter();
		HpBaseNative.switchAccount();
		idle(0);
		assertEquals(Arrays.asList(extra, param, user, "showUserCenter", "switchAccount"),
				((RoutedActivity) controller.get()).routed);
		assertTrue(ShadowHpBaseNative.calls.isEmpty());
		assertNull(dj.loginListener);
	}
}
