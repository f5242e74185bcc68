package com.dorritix;

/**
 * The native launcher that may start the program and hand itself to the {@link WebDev} constructor; a plain
 * start passes none.
 */
public interface UVCLauncher
{
	public int getVersion();

	/**
	 * The loader the launcher started the program with, as recorded in ClassLoaders.mainLoader.
	 */
	public ClassLoader getMainClassLoader();

	public void handleError(Throwable throwable);

	public void restartApp();
}
