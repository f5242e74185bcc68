package com.dorritix;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activities.DashboardModule;

import app.login.LoginFrame;

import java.awt.Frame;
import java.io.File;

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
}
