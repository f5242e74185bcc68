/*
 * Describes one installed product, read from its local update properties. It holds the name
 * without extension, the installed Version, the AutoUpdatePath, the PluginEntry modules, and
 * native file lists per platform, all read from indexed keys. AutoUpdateChecker compares its
 * version and module weights with the published .upd file and uses resolveUrl to build download
 * locations.
 */
package com.dorritix.autoupdate;

import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

public class UpdateDescriptor
{
	int version;
	String name;
	public PluginEntry[] modules;
	public String[] nativeFiles;
	public String[] macOSNativeFiles;
	public String[] linuxNativeFiles;
	public boolean primary;
	String autoUpdatePath;

	public UpdateDescriptor(boolean primary, String baseUrl, String name, PreferenceProperties updateProperties)
	{
		String section;
		this.primary = primary;
		// Strip extension from name, if there is one.
		this.name = name;
		// Cuts at the first dot, so "Core.upd" becomes "Core" and "a.b.c" becomes "a".
		int pos = name.indexOf('.');
		if (pos != -1)
			this.name = name.substring(0, pos);
		section = null;
		autoUpdatePath = updateProperties.getString(section, "AutoUpdatePath");
		version = updateProperties.getInt(section, "Version", 0);
		int modules = updateProperties.getInt(section, "NumModules", 0);
		this.modules = new PluginEntry[modules];
		// Modules are read from Module0 to Module(N-1). Each module's section gives Version as
		// weight (default 1), ClassName, ClassLoaderID (default DEFAULT), ModuleID (default -1)
		// and WorkGroup, and any CLASSPATH entry empties the class loader id.
		for (int j = 0; j < modules; j++)
		{
			String module = updateProperties.getString(section, "Module"+Integer.toString(j));
			int weight = updateProperties.getInt(module, "Version", 1);
			String className = updateProperties.getString(module, "ClassName");
			String classPathId = updateProperties.getString(module, "ClassLoaderID", "DEFAULT");
			if (updateProperties.getString(module, "CLASSPATH") != null)
				classPathId = "";
			// The jar URL is built from the constructor's baseUrl, not from AutoUpdatePath.
			this.modules[j] = new PluginEntry(module, baseUrl+module+".jar", className,
					updateProperties.getInt(module, "ModuleID", -1),
					updateProperties.getString(module, "WorkGroup"),
					weight, classPathId);
		}
		int nativeFiles = updateProperties.getInt(section, "NumNativeFiles", 0);
		this.nativeFiles = new String[nativeFiles];
		for (int j = 0; j < nativeFiles; j++)
			this.nativeFiles[j] = updateProperties.getString(section, "NativeFile"+Integer.toString(j));
		int macOSNativeFiles = updateProperties.getInt(section, "MacOSNumNativeFiles", 0);
		this.macOSNativeFiles = new String[macOSNativeFiles];
		for (int j = 0; j < macOSNativeFiles; j++)
			this.macOSNativeFiles[j] = updateProperties.getString(section, "MacOSNativeFile"+Integer.toString(j));
		int linuxNativeFiles = updateProperties.getInt(section, "LinuxNumNativeFiles", 0);
		this.linuxNativeFiles = new String[linuxNativeFiles];
		for (int j = 0; j < linuxNativeFiles; j++)
			this.linuxNativeFiles[j] = updateProperties.getString(section, "LinuxNativeFile"+Integer.toString(j));
	}

	/**
	 * A url starting with "http" is kept, and any other url is appended to AutoUpdatePath. Then
	 * "Windows/" or "OSX/" is added, with nothing added on other systems. Example: with
	 * AutoUpdatePath P and url "beta/" on Windows, the result is "Pbeta/Windows/".
	 */
	String resolveUrl(String url)
	{
		if (url == null)
			url = "";
		String resolvedUrl;
		String baseUrl = autoUpdatePath;
		if (url.startsWith("http"))
			resolvedUrl = url;
		else resolvedUrl = baseUrl+url;
		if (SystemUtils.isWindowsOs())
			resolvedUrl += "Windows/";
		else if (SystemUtils.isMacOs())
			resolvedUrl += "OSX/";
		return resolvedUrl;
	}
}
