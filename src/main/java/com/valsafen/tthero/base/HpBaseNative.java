/*
 * Lets native game code drive a platform SDK adapter and the activity without calling them from
 * its own thread. Each action method posts a Message to one shared MsgHandler, which runs the
 * matching HpBaseIPlatform or HpBaseActivity call on the thread that first called init. Query
 * methods instead call the adapter directly and return defaults when none is set. init must run
 * before any posting method or get_device_id, since they use _msgHandler and _context. The native
 * methods declared here carry results such as login and payment outcomes back to native code.
 */
package com.valsafen.tthero.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Static bridge between native code and the platform. Action requests post a message with their
 * arguments in it or in static fields, so the platform call runs on the thread that created the
 * handler in init.
 */
public final class HpBaseNative {
	private static String TAG = "hpbase_native";
	/**
	 * Set by init; get_device_id reads its Wi-Fi service.
	 */
	private static Context _context;
	/**
	 * Null until init; every handler branch and query method checks it, so requests made before
	 * then are dropped or answered with defaults.
	 */
	private static HpBaseIPlatform  _platform;
	/**
	 * Values of Message.what, one per request kind; MsgHandler compares msg.what against each in
	 * turn.
	 */
	private static final int MSG_SHOW_NETTYPESELECT       = 1;
	private static final int MSG_LOGIN                    = 2;
	private static final int MSG_LOGOUT                   = 3;
	private static final int MSG_EXIT                     = 4;
	private static final int MSG_RECHARGE                 = 5;
	private static final int MSG_SHOW_FLOATBUTTON         = 6;
	private static final int MSG_SENSOR                   = 7;
	private static final int MSG_EXTENDDATA               = 8;
	private static final int MSG_SHOW_USER_CENTER         = 9;
	private static final int MSG_SWITCH_ACCOUNT           = 10;
	private static final int MSG_SET_SDK_EXTRA_DATA       = 11;
	private static final int MSG_ON_REGISTER              = 12;
	private static final int MSG_ON_LOGIN                 = 13;
	private static final int MSG_ON_RECHARGE              = 14;
	private static final int MSG_EXIT_DIRECT              = 15;
	private static final int MSG_SET_PARAM                = 16;
	/**
	 * The maps set by setSdkExtraData, setUserData and set_param are read when the message is
	 * handled, not when it is posted, so two calls before the handler runs both deliver the second
	 * map.
	 */
	private static HashMap< String, String > _sdkExtraData = null;
	static HashMap< String, String > _rechargeData;
	static HashMap< String, String > _userData;
	private static HashMap< String, String > _paramData = null;
	/**
	 * Created once by the first init and never replaced.
	 */
	private static MsgHandler _msgHandler;
	
	private HpBaseNative() {}
	
	/**
	 * Uses Handler's no-argument constructor, so it binds to the Looper of the thread that first
	 * calls init; that thread must have a Looper.
	 */
	static class MsgHandler extends Handler {
		public void handleMessage(Message msg) {

			// arg1 carries a count or a 1/0 flag and obj carries per-request data; a what code
			// matching no branch is ignored.
			if ( msg.what == MSG_SHOW_NETTYPESELECT ) {
    		HpBaseActivity.show_notice_select_nettype(msg.arg1);
    	} else if( msg.what == MSG_LOGIN ) {
    		if( _platform != null ) {
    			_platform.login();
    		}
    	} else if( msg.what == MSG_LOGOUT ) {
    		if( _platform != null ) {
    			_platform.logout();
    		}
    	} else if( msg.what == MSG_EXIT_DIRECT ) {
    		// Ends the process without asking the adapter, unlike MSG_EXIT, which leaves the
    		// choice to the adapter.
    		System.exit(0);
    	} else if( msg.what == MSG_EXIT ) {
    		if( _platform != null ) {
    			_platform.exit();
    		}
    	} else if( msg.what == MSG_SHOW_FLOATBUTTON ) {
    		if( _platform != null ) {
    			// showSdkFloatButton encodes true as 1; any other value hides the toolbar.
    			if( msg.arg1 == 1 ) {
    				_platform.showToolBar();
    			}
    			else {
    				_platform.hideToolBar();
    			}
    		}
    	} else if( msg.what == MSG_SENSOR ) {
    		HpBaseActivity.enableSensor( msg.arg1 == 1 );
    	} else if( msg.what == MSG_RECHARGE ) {
    		// Each request's map travels with its message, so a second recharge keeps the first.
    		if (_platform != null) {
    			_platform.payItem((HashMap< String, String >) msg.obj);
    		}
    	} else if( msg.what == MSG_EXTENDDATA ) {
    		if( _platform != null ) {
    			_platform.setUserData( _userData );
    		}
    	} else if( msg.what == MSG_SHOW_USER_CENTER ) {
    		if( _platform != null ) {
    			_platform.showUserCenter();
    		}
    	} else if( msg.what == MSG_SWITCH_ACCOUNT ) {
    		if( _platform != null ) {
    			_platform.switchAccount();
    		}
    	} else if( msg.what == MSG_SET_SDK_EXTRA_DATA ) {
    		if( _platform != null ) {
    			_platform.setSdkExtraData( _sdkExtraData );
    		}
    	} else if( msg.what == MSG_SET_PARAM ) {
    		if( _platform != null ) {
    			_platform.setParam( _paramData );
    		}
    	} else if( msg.what == MSG_ON_REGISTER ) {
    		// The values travel with each message, so a later event replaces none not yet handled.
    		HpBaseActivity.onClientRegister( (String) msg.obj );
    	} else if( msg.what == MSG_ON_LOGIN ) {
    		HpBaseActivity.onClientLogin( (String) msg.obj );
    	} else if( msg.what == MSG_ON_RECHARGE ) {
    		String[] pay = (String[]) msg.obj;
    		// onPay packs account, transaction ID and type into obj and the price into arg1, so
    		// onPay("a", "t1", 600, "gold") reaches onClientRecharge("a", "t1", 600, "gold").
    		HpBaseActivity.onClientRecharge( pay[0], pay[1], msg.arg1, pay[2]  );
    	}
		}
	};
	
	/**
	 * Calling init again swaps in a new adapter and context but keeps the first handler and its
	 * thread.
	 */
	public static void init( Context context, HpBaseIPlatform platform ) {
		_platform = platform;
		if (_msgHandler == null) {
			_msgHandler = new MsgHandler();
		}
		_context = context;
	}
	
	/**
	 * Implemented in the native library, which must be loaded before any of these is called.
	 */
	public static native void onSelectNetType( int nSize );
	public static native void onLoginSuccess( HashMap< String, String > result );
	public static native void onLogout();
	public static native void onLoginCancel();
	public static native void onLoginError();
	public static native void onPaySuccess( HashMap< String, String > result );
	public static native void onPayCancel();
	public static native void onPayError();
	public static native void getSdkExtraData( HashMap< String, String > result );
	public static native void setUseOtherPlatformAcc( boolean useOtherPlatformAcc );
	public static native void onAndroidSensorChanged( float x, float y, float z );
	
	public static String get_data_dir() {
		return HpBaseActivity.getDataDir_2();
	}
	
	/**
	 * Needs init to have set _context; returns the MAC address string from the current Wi-Fi
	 * connection info.
	 */
	public static String get_device_id() {
		WifiManager wifi = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/**
	 * sName must not be null. Any name other than the five handled returns null, and platform_name
	 * falls back to the adapter's abbreviation, which is empty when no adapter is set.
	 */
	public static String get_param(String sName) {
		String  ret = null;
		if( sName.equals("data_dir")) {
			ret = HpBaseActivity.getDataDir_2();
		} else if( sName.equals("device_id") ) {
			ret = get_device_id();
		} else if( sName.equals("device_type") ) {
			ret = getDeviceType();
		} else if( sName.equals("platform_abbr") ) {
			ret = getPlatformNameAbbr();
		} else if( sName.equals("platform_name") ) {
			ret = _platformName;
			if( ret == null )
				ret = getPlatformNameAbbr();
		}
		return ret;
	}
	
	static String _platformName = null;
	
	public static void setPlatformName( String sName ) {
		_platformName = sName;
	}
	
	public static String getDeviceType() {
		return Build.MODEL;
	}
	
	public static void showNetTypeSelect( int nSize ) {
		Message msg = Message.obtain(_msgHandler, MSG_SHOW_NETTYPESELECT, nSize, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	/**
	 * Without the step below, a login posted within a second of logout would run first and then be
	 * followed by the delayed logout.
	 */
	public static void login() {
		// A logout still waiting out its second runs now, before this login.
		if( _msgHandler.hasMessages(MSG_LOGOUT) ) {
			_msgHandler.removeMessages(MSG_LOGOUT);
			_msgHandler.sendEmptyMessage(MSG_LOGOUT);
		}
		Message msg = Message.obtain(_msgHandler, MSG_LOGIN, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	public static void logout() {
		Message msg = Message.obtain(_msgHandler, MSG_LOGOUT, 0, 0, null);
		// Delayed 1000 ms, unless a login posted within that second runs it first.
		_msgHandler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * true runs System.exit(0) on the handler thread; false hands the choice to the adapter's
	 * exit.
	 */
	public static void exit( boolean bDirect ) {
		if( bDirect ) {
			Message msg = Message.obtain(_msgHandler, MSG_EXIT_DIRECT, 0, 0, null);
			_msgHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain(_msgHandler, MSG_EXIT, 0, 0, null);
			_msgHandler.sendMessage(msg);
		}
	}
	
	public static void showSdkFloatButton( boolean bShow ) {
		Message msg = Message.obtain(_msgHandler, MSG_SHOW_FLOATBUTTON, bShow ? 1 : 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	public static void enableSensor( boolean bEnable ) {
		Message msg = Message.obtain(_msgHandler, MSG_SENSOR, bEnable ? 1 : 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	/**
	 * Only the map in msg.obj reaches payItem; _rechargeData just keeps the latest args.
	 */
	public static void recharge( HashMap< String, String > args ) {
		_rechargeData = args;
		Message msg = Message.obtain(_msgHandler, MSG_RECHARGE, 0, 0, args);
		_msgHandler.sendMessage(msg);
	}

	/**
	 * Query methods call the adapter on the caller's thread, not through the handler; with no
	 * adapter the ID is -1.
	 */
	public static int getPlatformID() {
		int ret = -1;
		if( _platform != null ) {
			ret = _platform.getPlatformID();
		}
		return ret;
	}
	
	public static String getPlatformNameAbbr() {
		String ret = "";
		if( _platform != null ) {
			ret = _platform.getPlatformNameAbbr();
		}
		return ret;
	}
	
	/**
	 * With no adapter, isCanPay and the two button checks all answer true.
	 */
	public static boolean isCanPay() {
		boolean ret = true;
		if( _platform != null ) {
			ret = _platform.isCanPay();
		}
		return ret;
	}
	
	public static boolean isShowCenterButton() {
		boolean ret = true;
		if( _platform != null ) {
			ret = _platform.isShowCenterButton();
		}
		return ret;
	}
	
	public static boolean isShowSwitchButton() {
		boolean ret = true;
		if( _platform != null ) {
			ret = _platform.isShowSwitchButton();
		}
		return ret;
	}
	
	public static void showUserCenter() {
		Message msg = Message.obtain(_msgHandler, MSG_SHOW_USER_CENTER, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	public static void switchAccount() {
		Message msg = Message.obtain(_msgHandler, MSG_SWITCH_ACCOUNT, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	public static void setSdkExtraData(HashMap<String, String> args) {
		_sdkExtraData = args;
		Message msg = Message.obtain(_msgHandler, MSG_SET_SDK_EXTRA_DATA, 0, 0, null);
		_msgHandler.sendMessage(msg);
		
	}
	
	public static void set_param(HashMap<String, String> args) {
		_paramData = args;
		Message msg = Message.obtain(_msgHandler, MSG_SET_PARAM, 0, 0, null);
		_msgHandler.sendMessage(msg);
		
	}
	
	public static void setUserData(HashMap< String, String > args) {
		_userData = args;
		Message msg = Message.obtain(_msgHandler, MSG_EXTENDDATA, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	static String _account;
	
	/**
	 * _account keeps the latest account from onRegister, onLogin or onPay, but the handler uses
	 * the copy carried in msg.obj.
	 */
	public static void onRegister( String sAccount ) {
		_account = sAccount;
		Message msg = Message.obtain(_msgHandler, MSG_ON_REGISTER, 0, 0, sAccount);
		_msgHandler.sendMessage(msg);
		
		
	}
	
	public static void onLogin( String sAccount ) {
		_account = sAccount;
		Message msg = Message.obtain(_msgHandler, MSG_ON_LOGIN, 0, 0, sAccount);
		_msgHandler.sendMessage(msg);
		
	}
	
	static String _transID;
	static String _type;
	static int    _price;
	
	/**
	 * All four values travel with the message; the handler reads none of the fields.
	 */
	public static void onPay(String sAccount, String sTransID, int nPrice, String sType) {
		_account = sAccount;
		_transID = sTransID;
		_price = nPrice;
		_type = sType;
		Message msg = Message.obtain(_msgHandler, MSG_ON_RECHARGE, nPrice, 0,
				new String[] { sAccount, sTransID, sType });
		_msgHandler.sendMessage(msg);
		
	}
	
	static native void onGameActive( boolean bActive );
	
	/**
	 * Posts onGameActive 50 ms later on a new Handler bound to the calling thread rather than
	 * through _msgHandler, so the caller must run on a thread with a Looper.
	 */
	public static void onActive(final boolean bActive) {
		Runnable runnable = new Runnable() {  
		    public void run() {  
		    	HpBaseNative.onGameActive(bActive);
		    }  
		};  
		Handler handler = new Handler();  
		handler.postDelayed(runnable, 50);  
		
	}
}
