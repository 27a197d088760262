/*
 * These Robolectric tests drive the Downjoy channel activity through HpBaseNative's static entry
 * points, the way the game's native side calls in. The Downjoy stub keeps each listener and
 * argument it is handed, and a test answers as the user or server would by calling that listener
 * itself. ShadowHpBaseNative appends every callback to the game to its static calls list, and
 * tests compare that list with name-and-arguments lists built by call. Most entry points post work
 * to the main looper, so tests advance it with idle or runMainLooperOneTask before they check
 * anything.
 */
package com.valsafen.tthero.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HPActivityTest {
	private ActivityController<? extends Activity> controller;

	@After
	public void closeActivity() {
		// The Downjoy stub forgets its single instance only on destroy. Destroying each activity
		// therefore also gives the next test a fresh Downjoy. Tests that already destroyed their
		// activity skip this step.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that has come due, so
		// delayed posts stay queued until their time is reached.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static Downjoy downjoy() {
		// After launch an instance already exists and comes back unchanged. The null arguments
		// would only be used if none existed yet.
		return Downjoy.getInstance(null, null, null, null, null);
	}

	/** Launches the activity and waits out the splash screen, so that the SDK is ready. */
	private Downjoy launch(Class<? extends HPActivity> type) {
		controller = Robolectric.buildActivity(type).setup();
		// 2000 ms is the splash delay. The first test shows initSDK running at exactly that mark.
		idle(2000);
		// Drops anything recorded during startup, so assertions see only calls the test itself
		// caused.
		ShadowHpBaseNative.calls.clear();
		return downjoy();
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Takes arguments in key,value pairs. map("a", "1") gives {a=1}, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static List<Object> call(Object... nameAndArguments) {
		// List.equals compares element by element, so this matches a list recorded by
		// ShadowHpBaseNative with the same name and arguments.
		return Arrays.asList(nameAndArguments);
	}

	@Test
	public void launcherStartShowsSplashThenInitsDownjoy() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is taken from the manifest's launcher intent, so the test checks
		// whichever activity actually starts the app.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		controller = Robolectric.buildActivity(type, launch).setup();
		assertNotNull(controller.get().findViewById(R.id.splashscreen));

		// An exit request before initSDK has run shows no dialog, even after 1999 ms.
		HpBaseNative.exit(false);
		idle(1999);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// At the 2000th ms initSDK runs and creates Downjoy with the SdkConfig values.
		idle(1);
		Downjoy dj = downjoy();
		assertEquals(SdkConfig.MERCHANT_ID, dj.merchantId);
		assertEquals(SdkConfig.APP_ID, dj.appId);
		assertEquals(SdkConfig.serverSeqNum, dj.serverSeqNum);
		assertEquals(SdkConfig.APP_KEY, dj.appKey);
		assertNotNull(dj.memberCenterListener);
		// After initialisation the same exit request does show the confirm dialog, once its posted
		// task runs.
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
		// Error code 100 maps to a cancel, and any other code, such as 101, maps to an error. The
		// listener's onError also maps to an error. On success, dj_token becomes sid and dj_mid
		// becomes userId.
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

		// With logout and login called back to back, one task delivers the logout first. The login
		// arrives only within the following second. The second reset shows that the logout is not
		// sent again.
		dj.logoutListener = null;
		HpBaseNative.logout();
		HpBaseNative.login();
		ShadowLooper.runMainLooperOneTask();
		assertNotNull(dj.logoutListener);
		assertNull(dj.loginListener);
		dj.logoutListener = null;
		idle(1000);
		assertNotNull(dj.loginListener);
		assertNull(dj.logoutListener);
	}

	@Test
	public void payOpensDialogAndAnswersReachTheGame() {
		Downjoy dj = launch(HPActivity.class);
		HashMap<String, String> order = map("Id", "7", "title", "Gems", "count", "1", "price", "6",
				"playerId", "9", "serverId", "2", "transId", "T-1");
		// price "6" becomes the float amount 6.0, title becomes the product name and transId
		// becomes the extra info.
		HpBaseNative.recharge(order);
		idle(0);
		assertEquals(6.0f, dj.paymentAmount, 0f);
		assertEquals("Gems", dj.paymentProduct);
		assertEquals("T-1", dj.paymentExtInfo);
		dj.paymentListener.onPaymentSuccess("O-1");
		dj.paymentListener.onPaymentError(new DownjoyError(103, "cancelled"), "O-2");
		dj.paymentListener.onPaymentError(new DownjoyError(104, "refused"), "O-3");
		dj.paymentListener.onError(new Error("no network"));
		// orderAmount is the float amount as text, so "6" comes back as "6.0". Error code 103 maps
		// to a cancel and 104 to an error.
		assertEquals(Arrays.asList(call("onPaySuccess", map("orderId", "O-1", "orderAmount", "6.0")),
				call("onPayCancel"), call("onPayError"), call("onPayError")),
				ShadowHpBaseNative.calls);

		HashMap<String, String> second = new HashMap<String, String>(order);
		second.put("transId", "T-2");
		HpBaseNative.recharge(order);
		HpBaseNative.recharge(second);
		// Two recharges open two dialogs in posting order. After one task the first order's T-1 is
		// seen, and the next idle replaces it with T-2.
		ShadowLooper.runMainLooperOneTask();
		assertEquals("T-1", dj.paymentExtInfo);
		idle(0);
		assertEquals("T-2", dj.paymentExtInfo);

		dj.paymentListener = null;
		order.put("price", "six");
		HpBaseNative.recharge(order);
		try {
			// The price is parsed inside the posted task, so "six" makes the looper run throw
			// NumberFormatException and no payment dialog opens.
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

		// The back key shows the confirm dialog at once, without a looper run.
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

		// After destroy, neither the posted login nor the posted logout reaches the destroyed
		// Downjoy instance, even once their one-second delay has passed.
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

		// With a null platform, HpBaseNative answers with its defaults: id -1, an empty
		// abbreviation, and true for all three flags.
		HpBaseNative.init(controller.get(), null);
		assertEquals(-1, HpBaseNative.getPlatformID());
		assertEquals("", HpBaseNative.getPlatformNameAbbr());
		assertTrue(HpBaseNative.isCanPay());
		assertTrue(HpBaseNative.isShowCenterButton());
		assertTrue(HpBaseNative.isShowSwitchButton());
	}

	/** HPActivity with each routed method recorded before its own body runs. */
	public static class RoutedActivity extends HPActivity {
		/**
		 * Keeps the order in which the routed calls arrive, checked against the order of the calls
		 * made by the test.
		 */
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
		// The routed calls send nothing back to the game and open no login dialog.
		assertTrue(ShadowHpBaseNative.calls.isEmpty());
		assertNull(dj.loginListener);
	}

	@Test
	public void sensorReadingsReachTheGameWhileEnabled() {
		launch(HPActivity.class);
		SensorManager manager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager device = shadowOf(manager);
		// Robolectric's sensor manager has no accelerometer until one is added, so
		// getDefaultSensor inside enableSensor finds this one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		device.addSensor(accelerometer);
		HpBaseNative.enableSensor(true);
		idle(0);
		SensorEvent reading = SensorEventBuilder
				.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build();
		device.sendSensorEventToListeners(reading, accelerometer);
		HpBaseNative.enableSensor(false);
		idle(0);
		// This reading is sent after disabling, so it must not be recorded, and calls holds only
		// the first reading.
		device.sendSensorEventToListeners(reading, accelerometer);
		assertEquals(Arrays.asList(call("onAndroidSensorChanged", 1f, 2f, 3f)),
				ShadowHpBaseNative.calls);
	}

	@Test
	public void netTypeChoiceReachesTheGame() {
		launch(HPActivity.class);
		HpBaseNative.showNetTypeSelect(3);
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, shadowOf(dialog).getItems().length);
		// The clicked index 1 (the second item) reaches the game unchanged.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(Arrays.asList(call("onSelectNetType", 1)), ShadowHpBaseNative.calls);
	}

	@Test
	public void parametersAnswerByName() {
		launch(HPActivity.class);
		Activity activity = controller.get();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		// device_id answers with the Wi-Fi MAC address, so the test sets one on the shadowed
		// WifiManager.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		String filesDir = activity.getFilesDir().getAbsolutePath();
		assertEquals(filesDir, HpBaseNative.get_param("data_dir"));
		assertEquals(filesDir, HpBaseNative.get_data_dir());
		assertEquals("0a:1b:2c:3d:4e:5f", HpBaseNative.get_param("device_id"));
		assertEquals(Build.MODEL, HpBaseNative.get_param("device_type"));
		assertEquals("dl", HpBaseNative.get_param("platform_abbr"));
		// A null platform name falls back to the abbreviation, and a set name replaces it. Unknown
		// names give null.
		HpBaseNative.setPlatformName(null);
		assertEquals("dl", HpBaseNative.get_param("platform_name"));
		HpBaseNative.setPlatformName("channel one");
		assertEquals("channel one", HpBaseNative.get_param("platform_name"));
		assertNull(HpBaseNative.get_param("no_such_name"));
	}

	@Test
	public void accountEventsAreLoggedOnTheMainThread() {
		launch(HPActivity.class);
		HpBaseNative.onRegister("a-1");
		// The register event is posted, so nothing is logged until the looper runs.
		assertTrue(ShadowLog.getLogsForTag("hpbase_activity").isEmpty());
		idle(0);
		HpBaseNative.onLogin("a-2");
		idle(0);
		HpBaseNative.onPay("a-3", "T-9", 6, "card");
		idle(0);
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hpbase_activity")) {
			lines.add(item.msg);
		}
		assertEquals(Arrays.asList("onClientRegister account=a-1", "onClientLogin account=a-2",
				"onClientRecharge account=a-3 transId=T-9 price=6 type=card"), lines);
	}

	@Test
	public void pauseAndResumeTellTheGameAfter50ms() {
		launch(HPActivity.class);
		controller.pause();
		// The pause reaches the game only after 50 ms, so 49 ms records nothing. The resume is
		// likewise heard 50 ms after it happens.
		idle(49);
		assertTrue(ShadowHpBaseNative.calls.isEmpty());
		idle(1);
		controller.resume();
		idle(50);
		assertEquals(Arrays.asList(call("onGameActive", false), call("onGameActive", true)),
				ShadowHpBaseNative.calls);
	}
}
