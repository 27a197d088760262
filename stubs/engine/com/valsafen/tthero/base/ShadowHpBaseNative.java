/*
 * Stand-in for the game engine's native side: a Robolectric shadow of HpBaseNative whose native
 * callbacks record each call, its name first and then its arguments, in order.
 */
package com.valsafen.tthero.base;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Implements(HpBaseNative.class)
public class ShadowHpBaseNative {
	public static final List<List<Object>> calls = new ArrayList<List<Object>>();

	private static void record(Object... call) {
		calls.add(Arrays.asList(call));
	}

	@Implementation
	protected static void onSelectNetType(int nSize) {
		record("onSelectNetType", nSize);
	}

	@Implementation
	protected static void onLoginSuccess(HashMap<String, String> result) {
		record("onLoginSuccess", result);
	}

	@Implementation
	protected static void onLoginCancel() {
		record("onLoginCancel");
	}

	@Implementation
	protected static void onLoginError() {
		record("onLoginError");
	}

	@Implementation
	protected static void onPaySuccess(HashMap<String, String> result) {
		record("onPaySuccess", result);
	}

	@Implementation
	protected static void onPayCancel() {
		record("onPayCancel");
	}

	@Implementation
	protected static void onPayError() {
		record("onPayError");
	}

	@Implementation
	protected static void onAndroidSensorChanged(float x, float y, float z) {
		record("onAndroidSensorChanged", x, y, z);
	}

	@Implementation
	protected static void onGameActive(boolean bActive) {
		record("onGameActive", bActive);
	}
}
