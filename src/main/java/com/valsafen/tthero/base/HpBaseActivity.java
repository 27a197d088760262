/*
 * Channel platforms plug into the game here, and login and pay outcomes pass unchanged to
 * HpBaseNative. onResume and onPause report whether the activity is active, each after the
 * superclass call. The static helpers all go through _activity: the net-type dialog, the
 * accelerometer switch, the client-event log lines and the data directory. Any of these helpers
 * throws NullPointerException if it runs before init has run on some instance.
 */
package com.valsafen.tthero.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

/**
 * Base of a channel activity. init hands the platform to HpBaseNative, shows the splash screen
 * and runs the platform's initSDK once the splash time has passed. The static members serve
 * HpBaseNative's handler through the activity that called init last.
 */
public class HpBaseActivity extends Activity {
	private static String TAG = "hpbase_activity";
	/**
	 * Written only by init and never reset, so it stays on the last instance that called init.
	 */
	private static HpBaseActivity _activity;
	protected boolean _isSdkInited = false;

	/**
	 * One shared listener object, so enableSensor(false) removes exactly what enableSensor(true)
	 * registered. unregisterListener(listener) detaches it from every sensor at once.
	 */
	private static SensorEventListener _sensorListener = new SensorEventListener() {
		public void onSensorChanged( SensorEvent event ) {
			HpBaseNative.onAndroidSensorChanged( event.values[0], event.values[1], event.values[2] );
		}

		public void onAccuracyChanged( Sensor sensor, int accuracy ) {
		}
	};

	protected void init( final HpBaseIPlatform platform ) {
		_activity = this;
		HpBaseNative.init( this, platform );
		// The returned value is used as a delay in milliseconds. new Handler() binds to the
		// calling thread's looper, so initSDK later runs on that same thread. Even a delay of 0
		// runs it as a later message, not inside init.
		int delay = platform.showSplashscreen();
		new Handler().postDelayed( new Runnable() {
			public void run() {
				platform.initSDK();
			}
		}, delay );
	}

	protected void initSDKComplete() {
		_isSdkInited = true;
	}

	public void onLoginSuccess( HashMap< String, String > result ) {
		HpBaseNative.onLoginSuccess( result );
	}

	public void onLoginCancel() {
		HpBaseNative.onLoginCancel();
	}

	public void onLoginError() {
		HpBaseNative.onLoginError();
	}

	public void onPaySuccess( HashMap< String, String > result ) {
		HpBaseNative.onPaySuccess( result );
	}

	public void onPayCancel() {
		HpBaseNative.onPayCancel();
	}

	public void onPayError() {
		HpBaseNative.onPayError();
	}

	/**
	 * Offers nSize net types; the index of the one picked goes to the game.
	 */
	public static void show_notice_select_nettype( int nSize ) {
		// nSize 0 gives an empty list and a negative nSize throws NegativeArraySizeException.
		// Labels are numbered from 1, but onClick's which is 0-based. With nSize 3, picking the
		// second label sends 1.
		String[] items = new String[nSize];
		for( int i = 0; i < nSize; i++ ) {
			items[i] = "\u7ebf\u8def" + ( i + 1 );
		}
		new AlertDialog.Builder( _activity )
				.setTitle( "\u8bf7\u9009\u62e9\u7f51\u7edc" )
				.setItems( items, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						HpBaseNative.onSelectNetType( which );
					}
				} )
				.show();
	}

	public static void enableSensor( boolean bEnable ) {
		// If the device has no accelerometer, getDefaultSensor gives null and registerListener
		// just returns false, so no readings arrive.
		SensorManager manager = (SensorManager) _activity.getSystemService( Context.SENSOR_SERVICE );
		if( bEnable ) {
			manager.registerListener( _sensorListener,
					manager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ),
					SensorManager.SENSOR_DELAY_GAME );
		} else {
			manager.unregisterListener( _sensorListener );
		}
	}

	public static void onClientRegister( String sAccount ) {
		Log.i( TAG, "onClientRegister account=" + sAccount );
	}

	public static void onClientLogin( String sAccount ) {
		Log.i( TAG, "onClientLogin account=" + sAccount );
	}

	public static void onClientRecharge( String sAccount, String sTransID, int nPrice, String sType ) {
		Log.i( TAG, "onClientRecharge account=" + sAccount + " transId=" + sTransID
				+ " price=" + nPrice + " type=" + sType );
	}

	public static String getDataDir_2() {
		return _activity.getFilesDir().getAbsolutePath();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The test shows that the game hears onGameActive from this call only 50 ms later.
		HpBaseNative.onActive( true );
	}

	@Override
	protected void onPause() {
		super.onPause();
		HpBaseNative.onActive( false );
	}
}
