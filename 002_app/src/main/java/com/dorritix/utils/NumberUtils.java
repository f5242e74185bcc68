package com.dorritix.utils;

/**
 * <b>NumberUtils</b> has utility methods that parse numbers.
 */
public class NumberUtils {
	
	/**
	 * Parses a string to a long, returning the default value on null, empty string, or parse exception.
	 */
	public static long parseLongOrDefault(final String str, final int defaultValue) {
		// The int default is widened to long. Parse failures are logged before the default is
		// returned.
		long retval = defaultValue;
		if ((str != null) && (str.length() != 0)) {
			try {
				retval = Long.parseLong(str);
			} catch (Throwable e) {
				UVCLogger.logException(e, null, true);
			}
		}
		return retval;
	}

	/**
	 * Parses a string to an int, returning the default value on null, empty string, or parse exception.
	 */
	public static int parseIntOrDefault(final String str, final int defaultValue) {
		int retval = defaultValue;
		if ((str != null) && (str.length() != 0)) {
			try {
				retval = Integer.parseInt(str);
			} catch (Throwable e) {
				UVCLogger.logException(e, null, true);
			}
		}
		return retval;
	}

	/**
	 * Parses a string to a float, returning the default value on null, empty string, or parse exception.
	 */
	public static float parseFloatOrDefault(final String str, final float default_value) {
		float retval = default_value;
		if ((str != null) && (str.length() != 0)) {
			try {
				retval = Float.parseFloat(str);
			} catch (Throwable e) {
				UVCLogger.logException(e, null, true);
			}
		}
		return retval;
	}

	/**
	 * Compares two numbers numerically. See Comparable interface.
	 * @param number1 First number
	 * @param number2 Second number
	 * @return <0 if number1 < number2; 0 if number1 == number2; >0 if number1 > number2
	 */
	public static int compareNumbers(final Number number1, final Number number2) {
		// Compared as doubles, so longs beyond 2^53 can tie: 9007199254740993L and
		// 9007199254740992L give 0. NaN also gives 0 against anything.
		double val1 = number1.doubleValue();
		double val2 = number2.doubleValue();
		if (val1 < val2) {
			return -1;
		} else if (val1 > val2) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Compares two Boolean numerically.
	 */
	public static int compareBooleans(final Boolean v1, final Boolean v2) {
		// Unboxing throws NullPointerException for a null argument. false sorts before true.
		boolean b1 = v1;
		boolean b2 = v2;
		if (b1 == b2) {
			return 0;
		} else
			return b1 ? 1 : -1; // return 1 if v1 is TRUE, -1 if v2 is TRUE and v1 is FALSE
	}

	// The parsers above under the names their callers use

	public static int parseInt(final String str, final int defaultValue) {
		return parseIntOrDefault(str, defaultValue);
	}

	public static int toInt(final String str, final int defaultValue) {
		return parseIntOrDefault(str, defaultValue);
	}

	public static long parseLong(final String str, final int defaultValue) {
		return parseLongOrDefault(str, defaultValue);
	}

	public static long parseNumber(final String str, final int defaultValue) {
		return parseLongOrDefault(str, defaultValue);
	}

	public static float parseFloat(final String str, final float defaultValue) {
		return parseFloatOrDefault(str, defaultValue);
	}

	public static float toFloat(final String str, final float defaultValue) {
		return parseFloatOrDefault(str, defaultValue);
	}

	public static float parseNumber(final String str, final float defaultValue) {
		return parseFloatOrDefault(str, defaultValue);
	}
}
