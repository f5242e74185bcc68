/*
 * Holds what AutoUpdateChecker found for one product for ModuleDownloader to use: the download
 * base, the module jars or installer to fetch, the archive to unpack, the target directory, the
 * .meta sizes, and whether a full install is needed.
 */
package com.dorritix.autoupdate;

import java.io.File;
import java.util.Properties;

class UpdateModuleInfo
{
	String productName;
	String baseUrl;
	String[] moduleNames;
	String autoUnzipFile;
	String installerFile;
	File localDir;
	Properties metaProperties;
	boolean fullInstall;

	UpdateModuleInfo(String productName, String baseUrl, String[] moduleNames, String autoUnzipFile,
			String installerFile, File localDir, Properties metaProperties, boolean fullInstall)
	{
		this.productName = productName;
		this.baseUrl = baseUrl;
		this.moduleNames = moduleNames;
		this.autoUnzipFile = autoUnzipFile;
		this.installerFile = installerFile;
		this.localDir = localDir;
		this.metaProperties = metaProperties;
		this.fullInstall = fullInstall;
	}
}
