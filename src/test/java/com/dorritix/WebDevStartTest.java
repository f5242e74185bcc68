package com.dorritix;

import static org.junit.Assert.assertNotNull;

import app.login.LoginPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The start as the README runs it: WebDev.main with a fresh user folder opens the login window.
 */
public class WebDevStartTest {

	private static LoginPanel findLoginPanel(Component c) {
		if (c instanceof LoginPanel && c.isShowing())
			return (LoginPanel) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				LoginPanel found = findLoginPanel(child);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test(timeout = 120000)
	public void mainOpensTheLoginWindow() throws Exception {
		String dir = Files.createTempDirectory("uvc").toFile().getAbsolutePath() + File.separator;
		// the constructor waits for the sign-in, as it does when the program starts
		Thread start = new Thread(() -> WebDev.main(new String[] { "-userdir", dir, "-userappdir", dir }));
		start.setDaemon(true);
		start.start();
		AtomicReference<LoginPanel> panel = new AtomicReference<>();
		while (panel.get() == null) {
			Thread.sleep(500);
			EventQueue.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (panel.get() == null)
						panel.set(findLoginPanel(w));
			});
		}
		assertNotNull(panel.get());
	}
}
