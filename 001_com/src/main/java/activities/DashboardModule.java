/*
 * Hosts a two-column grid of bordered panels as a pluggable dashboard module. When the user is
 * subscribed and either dashboard preference is on, it puts an ActivitiesDashboard in front of the
 * caller's panels. The constructor builds the grid, and initialize() must then fetch the
 * preferences before hasContent() or addPanels() run, since both read them. The first time the
 * panel is really shown, componentShown passes the event once to each child that listens for
 * component events. reconnectNotify reaches refreshable children only after that first showing,
 * and most other module callbacks are empty or return null.
 */
package activities;

import app.contacts.UserPreferences;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.editor.ui.ImageLoader;
import com.dorritix.module.AbstractPanelPluggableModule;
import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.module.PluggableModuleInterface.PreferencePanelType;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.TitleAndIconType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class DashboardModule extends AbstractPanelPluggableModule implements PluggableModulePanelInterface, ComponentListener {
	private final ApplicationInterface application;
	private final Frame frame;
	/**
	 * Null until initialize() runs; hasContent() and addPanels() dereference it.
	 */
	private UserPreferences userPreferences;
	/**
	 * Set on the first real showing so children get componentShown only once; it also gates
	 * reconnectNotify.
	 */
	private boolean panelShown = false;
	/**
	 * Created by buildLayout() in the constructor, so it exists before any panels are added.
	 */
	private JPanel contentPanel;

	public DashboardModule(Frame frame, ApplicationInterface application) {
		this.frame = frame;
		this.application = application;
		buildLayout();
	}

	/**
	 * True only for a subscribed user who either already has child panels or has an activity
	 * dashboard preference on; for example a subscribed user with an empty grid and
	 * showActivityDashboard set still counts as having content.
	 */
	public boolean hasContent() {
		return userPreferences.isSubscribedUser("CORP1", false, null, null)
				&& (contentPanel.getComponentCount() > 0 || userPreferences.showActivityDashboard
						|| userPreferences.showSharedActivityDashboard);
	}

	public void cleanup() {
	}

	public void initialize() {
		userPreferences = (UserPreferences) application.getUserPreferenceData();
	}

	/**
	 * The activity dashboard, when added, goes first and so fills the top-left grid cell; each
	 * supplied panel gets the same light gray border and is appended in array order, and a null
	 * array adds nothing beyond the dashboard.
	 */
	public void addPanels(JPanel[] panels) {
		if (userPreferences.isSubscribedUser("CORP1", false, null, null)
				&& (userPreferences.showActivityDashboard || userPreferences.showSharedActivityDashboard)) {
			ActivitiesDashboard dash = new ActivitiesDashboard(application);
			dash.setBorder(new LineBorder(Color.lightGray));
			contentPanel.add(dash);
		}

		if (panels != null) {
			for (JPanel panel : panels) {
				panel.setBorder(new LineBorder(Color.lightGray));
				contentPanel.add(panel);
			}
		}
	}

	public PluggableModulePanelInterface getModulePanel() {
		return this;
	}

	public JPanel getPanel() {
		return this;
	}

	public ComponentListener getPanelListener() {
		return this;
	}

	public String getTitle(TitleAndIconType viewType) {
		if (viewType == TitleAndIconType.SPCIALVIEW)
			return "Dashboard";
		return "Analytics Dashboard";
	}

	/**
	 * A null view type falls back to the small icon; the scaled cases pick a square size from the
	 * font scale: DUALVIEW gives 28 px, or 42 px with large fonts, while MINIVIEW and LARGE give
	 * 32 px, or 48 px.
	 */
	public ImageIcon getModuleIcon(TitleAndIconType viewType) {
		if (null == viewType)
			return IconLoader.getIcon("SmallTabooIcon");
		switch (viewType) {
		case SPCIALVIEW:
			return IconLoader.getIcon("SpecialViewTabooIcon");
		case TABVIEW:
			return IconLoader.getIcon("TabViewTabooIcon");
		case MEDIUM:
			return IconLoader.getIcon("TabViewTabooIcon");
		case DUALVIEW:
			return ImageLoader.scaleIcon(IconLoader.getIcon("SpecialViewTabooIcon"), SwingHelper.isLargeFontScale() ? 42 : 28,
					SwingHelper.isLargeFontScale() ? 42 : 28, true);
		case MINIVIEW:
			return ImageLoader.scaleIcon(IconLoader.getIcon("SpecialViewTabooIcon"), SwingHelper.isLargeFontScale() ? 48 : 32,
					SwingHelper.isLargeFontScale() ? 48 : 32, true);
		case LARGE:
			return ImageLoader.scaleIcon(IconLoader.getIcon("SpecialViewTabooIcon"), SwingHelper.isLargeFontScale() ? 48 : 32,
					SwingHelper.isLargeFontScale() ? 48 : 32, true);
		default:
			return IconLoader.getIcon("SmallTabooIcon");
		}
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Ignored while not actually on screen; the application is told on every visible showing, but
	 * children are notified only the first time.
	 */
	public void componentShown(ComponentEvent e) {
		if (!isShowing())
			return;
		application.modulePanelShown(this);
		if (panelShown)
			return;
		panelShown = true;
		for (Component c : contentPanel.getComponents())
			if (c instanceof ComponentListener)
				((ComponentListener) c).componentShown(e);
	}

	/**
	 * Does nothing before the panel has been shown once; after that each refreshable child gets a
	 * reconnect notice with no data.
	 */
	public void reconnectNotify() {
		if (!panelShown)
			return;
		for (Component c : contentPanel.getComponents())
			if (c instanceof RefreshScreenInterface)
				((RefreshScreenInterface) c).refreshScreen(RefreshType.RECONNECTNOTIFY, null);
	}

	public void refreshScreen(RefreshType screenRefreshType, Object data) {
		// nothing
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// nothing
	}

	private void buildLayout() {
		contentPanel = new OpaquePanel();

		setLayout(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Zero rows with two columns lets the grid grow by rows: five children fill three rows,
		// the last with one cell empty.
		contentPanel.setLayout(new GridLayout(0, 2, 5, 5));

		add(contentPanel, BorderLayout.CENTER);
	}

	public void updatePreferences() {
		// nothing
	}

	public void refreshCache(int companyId, int flags, String cacheRecords[]) {
		// nothing
	}

	public void screenLayoutChanged(LayoutType layoutType, boolean hasChild) {
		// nothing
	}

	public void saveUserProperties(StoreType storageType) {
		// nothing
	}

	public void setupTheme(Properties properties, boolean displayTaxVat, boolean displayCurrency) {
		// nothing
	}

	public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType preferenceType) {
		return null;
	}

	public PluggablePanelInterface[] getPrintingPreferencePanels() {
		return null;
	}

	public ModuleActionComponentInterface getModuleActionComponentsInterface() {
		return null;
	}
}
