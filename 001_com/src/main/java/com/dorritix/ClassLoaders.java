package com.dorritix;

/**
 * The class loader the launcher loaded the program with, when it was started through one.
 */
public final class ClassLoaders
{
	/**
	 * Stays null until assigned, because nothing in this class sets it.
	 */
	public static ClassLoader mainLoader;

	private ClassLoaders()
	{
	}
}
