package com.valsafen.tthero.base;

/**
 * Values shared by the base layer and the channel platforms.
 */
public final class HpBaseUtil {
	private HpBaseUtil() {}

	/**
	 * The id that each channel platform reports from getPlatformID.
	 */
	public enum PLATFORM_NUM {
		TYPE_DL(1);

		private final int _value;

		PLATFORM_NUM( int value ) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}
}
