/*
 * One product's update plan as AutoUpdater builds it and DownloadTask reads it: source base URL,
 * module names to fetch, optional zip, prompt message, target directory, expected-size metadata
 * and the full-install flag.
 */
package com.dorritix.update;

import java.io.File;
import java.util.Properties;

class PendingUpdate {
	String name;
	String baseUrl;
	String[] moduleNames;
	String autoUnzipFile;
	String message;
	File directory;
	Properties metadata;
	boolean fullInstall;

	PendingUpdate (final String aname, final String abaseUrl, final String[] amoduleNames, final String aautoUnzipFile, final String amessage, final File adirectory, final Properties ametadata, final boolean afullInstall) {
		name = aname;
		baseUrl = abaseUrl;
		moduleNames = amoduleNames;
		autoUnzipFile = aautoUnzipFile;
		message = amessage;
		directory = adirectory;
		metadata = ametadata;
		fullInstall = afullInstall;
	}
}
