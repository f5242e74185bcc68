package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

/**
 * The built-in theme WebDev falls back to (applyTheme, loadThemes): /Themes/BasicTheme.properties read through
 * ThemeDescriptor.
 */
public class ThemeDescriptorTest {

	@Test
	public void builtInThemeLoads() {
		ThemeDescriptor theme = new ThemeDescriptor();
		// The theme comes from a classpath resource, and realUrl stays false for it.
		assertTrue(theme.loadTheme(ThemeDescriptor.class.getResource("/Themes/BasicTheme.properties")));
		assertEquals("Basic", theme.themeName);
		assertFalse(theme.realUrl);
		// The icon and default emoticon are given as classpath resource paths, and both must
		// resolve.
		assertNotNull(ThemeDescriptor.class.getResource(theme.themeIcon));
		assertNotNull(ThemeDescriptor.class.getResource(theme.properties.getProperty("DefaultEmoticon")));
	}

	@Test
	public void missingThemeFileIsReported() throws Exception {
		ThemeDescriptor theme = new ThemeDescriptor();
		// A missing file gives false and leaves themeName null, with no exception.
		assertFalse(theme.loadTheme(new URL("file:/nonexistent/Theme.properties")));
		assertEquals(null, theme.themeName);
	}
}
