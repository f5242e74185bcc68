package com.dorritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activities.DashboardModule;

import app.login.LoginFrame;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start: WebDev.main with a fresh user directory shows the login window, and the
 * module classes it loads while that window waits (UnloadableModules, UnloadableMediaModule) load
 * through the 001 interfaces instead of ending the program.
 */
public class WebDevStartTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void startShowsLoginWindowAndLoadsModules() throws Exception
	{
		String dir = folder.newFolder("uvc").getAbsolutePath() + File.separator;
		Thread start = new Thread(() -> WebDev.main(new String[] { "-userdir", dir, "-userappdir", dir }), "start");
		start.setDaemon(true);
		start.start();

		LoginFrame login = null;
		WebDev webDev = null;
		while (login == null || webDev == null || webDev.unloadableModules == null
				|| webDev.unloadableModules.getModules().length == 0)
		{
			Thread.sleep(500);
			for (Frame frame : Frame.getFrames())
			{
				if (frame instanceof LoginFrame && frame.isShowing())
					login = (LoginFrame)frame;
				else if (frame instanceof WebDev)
					webDev = (WebDev)frame;
			}
		}

		// the dashboard is the one built-in module with a class; no media library is installed
		assertTrue(webDev.unloadableModules.getModule(WebDev.TYPE_DASHBOARD) instanceof DashboardModule);
		assertNull(webDev.mediaModule.getContent());
	}

	@Test(timeout = 60000)
	public void ipcChannelOnlyTheUsersToWrite() throws Exception
	{
		// the single-instance channel left writable for group and others in the temporary folder
		File tmp = folder.newFolder("tmp");
		Path channel = new File(tmp, "uvcmemfile.tmp").toPath();
		Files.createFile(channel);
		Files.setPosixFilePermissions(channel, PosixFilePermissions.fromString("rw-rw-rw-"));
		String tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.getPath());
		try
		{
			// (without a client the handler opens its channel and stops before it polls)
			new IpcHandler(null, null).close();
		}
		finally
		{
			System.setProperty("java.io.tmpdir", tmpDir);
		}
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(channel)));
	}
}
