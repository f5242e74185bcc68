/*
 * Builds the module manifest from PreferenceProperties. Top-level keys are read with a null
 * section; each module's own keys are read from a section named by its ModuleN entry. The result
 * is one ModuleInfo per module plus lists of native file names for general use, macOS and Linux.
 * resolvePath then joins file locations onto the auto-update path with an OS folder.
 */
package com.dorritix.update;

import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

public class ModuleManifest
{
	String		productName;
	public boolean		autoUpdate;
	String		autoUpdatePath;
	int version;

	public ModuleInfo[] modules;
	public String[] macOsNativeFiles;
	public String[] linuxNativeFiles;
	public String[] nativeFiles;

	public ModuleManifest(boolean theAutoUpdate, String theOsJarFolderName, String theProductName, PreferenceProperties config)
	{
		autoUpdate = theAutoUpdate;
		productName = theProductName;
		// Keeps the text before the first dot, e.g. "App.beta" becomes "App".
		int dot = productName.indexOf('.');
		if (dot != -1)
			productName = productName.substring(0, dot);

		String s = null;
		autoUpdatePath = config.getString(s, "AutoUpdatePath");
		version = config.getInt(s, "Version", 0);
		// A missing count gives 0 and an empty array; the native file counts below work the same
		// way.
		int l = config.getInt(s, "NumModules", 0);

		modules = new ModuleInfo[l];
		for (int i = 0; i < l; i++)
		{
			// read module info
			String moduleEntry = config.getString(s, "Module" + Integer.toString(i));
			int moduleVersion = config.getInt(moduleEntry, "Version", 1);
			String moduleName = config.getString(moduleEntry, "ClassName");
			String moduleLoaderName = config.getString(moduleEntry, "ClassLoaderID", "DEFAULT");
			// A CLASSPATH key overrides ClassLoaderID, whose default is "DEFAULT", with an empty
			// loader ID.
			if (config.getString(moduleEntry, "CLASSPATH") != null)
				moduleLoaderName = "";
			// The jar path is folder plus entry name plus ".jar", e.g. "lib/" and "Mail" give
			// "lib/Mail.jar". A missing ModuleID gives -1, so ModuleInfo derives the ID from the
			// class name.
			ModuleInfo moduleInfo =
				new ModuleInfo(moduleEntry,theOsJarFolderName + moduleEntry + ".jar", moduleName, config.getInt(moduleEntry, "ModuleID", -1), config.getString(moduleEntry, "WorkGroup"), moduleVersion, moduleLoaderName);
			modules[i] = moduleInfo;
		}

		l = config.getInt(s, "NumNativeFiles", 0);
		nativeFiles = new String[l];
		for (int i = 0; i < l; i++)
		{
			nativeFiles[i] = config.getString(s, "NativeFile" + Integer.toString(i));
		}
		
		l = config.getInt(s, "MacOSNumNativeFiles", 0);
		macOsNativeFiles = new String[l];
		for (int i = 0; i < l; i++)
		{
			macOsNativeFiles[i] = config.getString(s, "MacOSNativeFile" + Integer.toString(i));
		}
		l = config.getInt(s, "LinuxNumNativeFiles", 0);
		linuxNativeFiles = new String[l];
		for (int i = 0; i < l; i++)
		{
			linuxNativeFiles[i] = config.getString(s, "LinuxNativeFile" + Integer.toString(i));
		}

	}

	/**
	 * Null counts as empty. Text starting with "http", including "https", replaces the base path;
	 * anything else is appended to it. For Windows, base "base/" and "mods/" give
	 * "base/mods/Windows/". Other systems than Windows and macOS get no folder.
	 */
	String resolvePath(String theFileLocation)
	{
		if (theFileLocation == null)
			theFileLocation = "";
		String result = autoUpdatePath;
		if (!theFileLocation.startsWith("http"))
			result = result + theFileLocation;
		else
			result = theFileLocation;
		if (SystemUtils.isWindows())
			result += "Windows/";
		else if (SystemUtils.isMacOS())
			result += "OSX/";
		return result;
	}
}
