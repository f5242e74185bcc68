package app.toolbar.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Loads icons from the class path in order leaving the set of paths as a
 * configuration
 */
public class IconLoader {

	/**
	 * One shared loader, so all callers use the same path list.
	 */
	private static IconLoader instance = new IconLoader();
	private ArrayList paths = new ArrayList();

	/**
	 * Get the iconLoader singleton.
	 * 
	 * @return the singleton
	 */
	public static IconLoader getInstance() {
		return instance;
	}

	private IconLoader() {
	}

	/**
	 * Attempt to load an icon from a list of possible package paths. If succeeds
	 * returns it, if not it give up.
	 * 
	 * @param iconName
	 *            the file name part of the URL
	 * @return an ImageIcon that is valid
	 */
	public ImageIcon loadIcon(String iconName) {
		// Paths are tried in the order they were added. The name is appended directly, so each
		// path needs its trailing '/'.
		Iterator iter = paths.iterator();
		while (iter.hasNext()) {
			String path = iter.next().toString() + iconName;
			// Class.getResource resolves a path without a leading '/' against this class's
			// package.
			URL iconURL = IconLoader.class.getResource(path);
			try {
				// The first path whose icon builds without an exception wins. Failures are
				// swallowed, and null comes back when no path works.
				return new ImageIcon(iconURL, path);
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Add a possible path to the loader.These should all end in '/' A blank is
	 * a valid path
	 * 
	 * @param path
	 *            a package path
	 */
	public void addPath(String path) {
		paths.add(path);
	}
}
