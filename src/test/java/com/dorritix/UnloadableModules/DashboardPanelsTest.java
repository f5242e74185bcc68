package com.dorritix.UnloadableModules;

import static org.junit.Assert.assertTrue;

import activities.DashboardModule;

import app.contacts.UserPreferences;

import com.dorritix.WebDev;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.core.AbstractApplication;
import com.dorritix.module.AbstractNoPanelPluggableModule;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Dashboard tab: once the modules are loaded (WebDev's PHASE_LOAD,
 * removeModules), the module host hands the dashboard module the dashboard panels the modules
 * give (getDashboardPanels).
 */
public class DashboardPanelsTest {
	/**
	 * One shared instance, so the assertion can check that this exact panel ends up inside the
	 * dashboard.
	 */
	static final JPanel MODULE_PANEL = new JPanel();

	/** A plug-in module (loaded by class name) with one dashboard panel. */
	public static class PanelModule extends AbstractNoPanelPluggableModule {
		public JPanel[] getDashboardPanels(boolean bForceRefresh) {
			return new JPanel[] {MODULE_PANEL};
		}
	}

	@Test
	public void dashboardReceivesTheModulesPanels() {
		UnloadableModules modules = new UnloadableModules();
		// the built-in dashboard entry as addModules sets it up
		DashboardModule dashboard = new DashboardModule(null, new AbstractApplication(null, new UserPreferences(), (JFrame) null, null));
		PluginEntry entry = new PluginEntry("Dashboard", WebDev.TYPE_DASHBOARD, 5);
		entry.setModule(dashboard);
		dashboard.initialize();
		// Set directly, so the host holds the dashboard entry that receives the panels.
		modules.loadedModules = new PluginEntry[] {entry};

		PluginEntry plugin = new PluginEntry("Panels", "Panels", PanelModule.class.getName(), -1, null, 0, null);
		plugin.setActive(true); // as WebDevConfig.refreshPluginAvailability sets an available plug-in
		// Passing the plug-in to removeModules must be enough to hand its panel to the dashboard.
		modules.removeModules(new PluginEntry[] {plugin});

		// True only when the panel sits somewhere in the dashboard's component tree.
		assertTrue(SwingUtilities.isDescendingFrom(MODULE_PANEL, dashboard));
	}
}
