/*
 * Wraps an advanced tabbed pane, choosing a variant for the Aqua look, and listens to it for tab
 * closes and selection changes. Selecting a TabbedPanelWindow tab tells its panel it is shown,
 * while selecting any other tab records that index as the fallback. Close-button events carry the
 * tab index in their id, and that tab's window is asked to close.
 */
package app.login;

import com.dorritix.services.WindowInterface;
import com.dorritix.swingext.AdvancedTabbedPaneInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LookUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabManager
implements ActionListener,
ChangeListener {
    AdvancedTabbedPaneInterface tabs;

    public TabManager() {
        if (LookUtils.isAqua()) {
            this.tabs = new SwingPluggableExtensions.AdvancedDefaultTabbedPane();
        } else {
            this.tabs = SwingPluggableExtensions.createTabbedPane();
        }
        this.tabs.setTabStyle(3);
        this.tabs.addCloseListener(this);
        this.tabs.getTabbedPane().addChangeListener(this);
        this.tabs.setHideOneTab(true);
        this.tabs.setShowCloseButton(true);
        this.tabs.setRightClickSelect(true);
    }

    /**
     * Tabs 0 to frozenTabs − 1 get no working close button.
     */
    public TabManager(int frozenTabs) {
        this();
        for (int i = 0; i < frozenTabs; ++i) {
            this.tabs.setTabClosableAt(i, false);
        }
    }

    public void setTabClosable(int index, boolean closable) {
        this.tabs.setTabClosableAt(index, closable);
    }

    public JTabbedPane getTabbedPane() {
        return this.tabs.getTabbedPane();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Component c = this.getTabbedPane().getSelectedComponent();
        if (c instanceof TabbedPanelWindow) {
            ((TabbedPanelWindow)c).notifyShown();
        } else {
            this.tabs.setFallbackIndex(this.getTabbedPane().getSelectedIndex());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ((WindowInterface)this.getTabbedPane().getComponentAt(e.getID())).doClose(true);
    }
}
