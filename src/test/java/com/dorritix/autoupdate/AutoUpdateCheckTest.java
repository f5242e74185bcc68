package com.dorritix.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resources.Messages;
import server.StandInServer;

/**
 * Help > Check for updates against the stand-in server, whose web folder answers the update
 * descriptor: with no descriptor there the check ends with its up-to-date message; a
 * descriptor of a higher version is offered. Run under Xvfb.
 */
public class AutoUpdateCheckTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;
	private File web;
	private AutoUpdateChecker checker;

	@Before
	public void setUp() throws Exception {
		LocaleUtils.messagesProvider = new Messages();
		System.setProperty("WebDev.uvcdir", folder.newFolder("uvc").getAbsolutePath() + File.separator);
		File data = folder.newFolder("server");
		server = new StandInServer(0, data);
		server.start();
		web = new File(data, "web/update");
		// the client's own descriptor (WebDev.properties) and update checker, as WebDevConfig and ApplicationHandler make them
		// for the program started without its launcher (launcher and exe version 0)
		PreferenceProperties config = new PreferenceProperties();
		config.setString(null, "Version", "700");
		config.setString(null, "AutoUpdatePath", "http://127.0.0.1:" + server.getPort() + "/update/");
		AbstractApplication application = new AbstractApplication(null, null, new JFrame(), null);
		checker = new AutoUpdateChecker(application, 0, 0, 700,
				new UpdateDescriptor[] { new UpdateDescriptor(false, "/", "WebDev.properties", config) });
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the check as the Help menu does and returns the message of the dialog it ends with, closing it. */
	private Object checkForUpdates() throws Exception {
		Thread check = new Thread(() -> checker.checkForUpdates(null, false, false));
		check.start();
		check.join(20000);
		assertTrue("the check ends", !check.isAlive());
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w) : null;
				if (pane != null) {
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.NO_OPTION));
					return pane.getMessage();
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static JOptionPane find(Container parent) {
		for (Component c : parent.getComponents()) {
			JOptionPane found = c instanceof JOptionPane ? (JOptionPane) c : c instanceof Container ? find((Container) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test(timeout = 60000)
	public void noDescriptorOnTheServerIsUpToDate() throws Exception {
		assertEquals(LocaleUtils.getString("Resources/LocaleInfo", "AutoUpdateModulesUpToDate"), checkForUpdates());
	}

	@Test(timeout = 60000)
	public void aNewerDescriptorIsOffered() throws Exception {
		web.mkdirs();
		Files.write(new File(web, "WebDev.upd").toPath(),
				"Version=800\nRequiredUVCLauncherVersion=0\nNumModules=1\nModule0=Contacts\nUpdateMessage=Contacts 8.0\n".getBytes("ISO-8859-1"));
		Object[] message = (Object[]) checkForUpdates();
		assertTrue(Arrays.toString(message), String.valueOf(message[0]).contains(
				LocaleUtils.getString("Resources/LocaleInfo", "AutoUpdateWouldYouLikeToUpdate") + "Contacts 8.0"));
	}
}
