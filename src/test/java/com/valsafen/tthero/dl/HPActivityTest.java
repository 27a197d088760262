package com.valsafen.tthero.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.downjoy.Downjoy;
import com.valsafen.tthero.base.HpBaseNative;
import com.valsafen.tthero.base.ShadowHpBaseNative;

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
}
