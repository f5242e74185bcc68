/*
 * Contract for logging an exception with a message, or a message at LEVEL_LOW, LEVEL_MEDIUM or
 * LEVEL_HIGH.
 */
package com.dorritix.utils;

public interface LoggerInterface {

	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 5;
	public static final int LEVEL_HIGH = 9;
	
	public abstract void log(Throwable e, String message);

	public abstract void log(int level, String message);

}
