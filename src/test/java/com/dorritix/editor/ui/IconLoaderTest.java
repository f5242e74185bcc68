package com.dorritix.editor.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The icon theme the start loads (WebDev: IconLoader.load on /Themes/BasicIconTheme.properties)
 * and the key lookups the windows make.
 */
public class IconLoaderTest {

  @BeforeClass
  public static void loadTheme() {
    IconLoader.load(IconLoader.class.getResource("/Themes/BasicIconTheme.properties"),
        IconLoader.class);
  }

  @Test
  public void themeKeysResolveToTheirImages() {
    ImageIcon icon = IconLoader.getIcon("ToDo16", true);
    assertNotNull(icon);
    assertTrue(icon.getIconWidth() > 0);
    // keys may name sub folders
    assertNotNull(IconLoader.loadIcon("Messenger/Attached"));
    assertSame(icon, IconLoader.load("ToDo16"));
  }

  @Test
  public void largeVariantFallsBackToThePlainIcon() {
    assertSame(IconLoader.getIcon("SpecialViewTabooIcon"),
        IconLoader.getIcon("SpecialViewTabooIcon.LARGE"));
  }

  @Test
  public void unknownKeyGivesNoIcon() {
    assertNull(IconLoader.getIcon("NoSuchIconKey"));
    assertNull(IconLoader.getIcon("NoSuchIconKey.LARGE"));
  }
}
