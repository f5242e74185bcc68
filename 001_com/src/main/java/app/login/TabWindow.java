/*
 * Hosts one pluggable detail panel as a tab of a shared tabbed pane, inside either a frame or an
 * applet. Construction sets a wait cursor, lets the panel initialize against this window, and adds
 * a weak reference to a static list that getWindows reads. setupWindowLocation then adds and
 * selects the tab, clears the cursor, and later installs the Escape binding and reports the panel
 * as shown. Closing asks the panel through componentClosing. Only if the panel agrees does cleanup
 * remove the tab, inform the group handler and drop the reference. Toolbar items fill a lazily
 * created toolbar at the top.
 */
package app.login;

import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.module.PluggablePanelInterface.IconType;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TabWindow extends JPanel implements WindowInterface {
  private final JTabbedPane tabbedPane;
  private final com.dorritix.module.PluggablePanelInterface detailPanel;
  private final WindowGroupHandlerInterface windowGroupHandler;
  private CustomToolBar toolBar;
  private javax.swing.JApplet applet;
  private javax.swing.JFrame frame;
  private ModuleActionComponentData[] menuItems;
  private ModuleActionComponentData[] toolbarItems;
  private boolean toolbarDisabled;
  private boolean shown;
  /**
   * Kept so cleanup can remove exactly this window's entry from the static list.
   */
  private final WeakReference selfReference;
  // Weak references to all open tab windows
  private static final ArrayList instances = new ArrayList();

  public TabWindow(Frame frame, com.dorritix.module.PluggablePanelInterface detailPanel, JTabbedPane tabbedPane, WindowGroupHandlerInterface windowGroupHandler, boolean toolbarDisabled) {
    this.toolbarDisabled = false;
    this.shown = false;
    this.tabbedPane = tabbedPane;
    this.detailPanel = detailPanel;
    this.windowGroupHandler = windowGroupHandler;
    this.toolbarDisabled = toolbarDisabled;
    // The frame must be a JFrame, or this cast throws ClassCastException. The wait cursor set next
    // stays until showInTabbedPane clears it.
    this.frame = (JFrame)frame;
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.initLayout();
    // Initialization runs before getPanel is called and its result is placed in the center of the
    // border layout set by initLayout.
    detailPanel.initialize(frame, this);
    this.add(detailPanel.getPanel(), "Center");
    // Registered last, so a constructor that throws before this point leaves no entry in the
    // static list.
    this.selfReference = new WeakReference(this);
    instances.add(this.selfReference);
  }

  public TabWindow(JApplet applet, com.dorritix.module.PluggablePanelInterface detailPanel, JTabbedPane tabbedPane, WindowGroupHandlerInterface windowGroupHandler) {
    this.toolbarDisabled = false;
    this.shown = false;
    this.tabbedPane = tabbedPane;
    this.detailPanel = detailPanel;
    this.windowGroupHandler = windowGroupHandler;
    this.applet = applet;
    applet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.initLayout();
    // An applet has no frame of its own, so the panel receives the frame OptionDialogPane resolves
    // from the applet.
    detailPanel.initialize(OptionDialogPane.getFrameForComponent(applet), this);
    this.add(detailPanel.getPanel(), "Center");
    this.selfReference = new WeakReference(this);
    instances.add(this.selfReference);
  }

  public static WindowInterface[] getWindows() {
    ArrayList windows = new ArrayList(instances.size());
    Iterator iterator = instances.iterator();

    // References whose window was already collected return null and are skipped, so the result
    // holds only live windows. The stale entries themselves stay in the list.
    while(iterator.hasNext()) {
      WeakReference reference = (WeakReference)iterator.next();
      com.dorritix.services.WindowInterface window = (com.dorritix.services.WindowInterface)reference.get();
      if (window != null) {
        windows.add(window);
      }
    }

    return (WindowInterface[])windows.toArray(new com.dorritix.services.WindowInterface[windows.size()]);
  }

  public void activate() {
    // Selecting a different component fires the pane's change listeners, such as
    // TabManager.stateChanged when the pane belongs to one.
    this.tabbedPane.setSelectedComponent(this);
  }

  public com.dorritix.module.PluggablePanelInterface getDetailPanel() {
    return this.detailPanel;
  }

  public WindowGroupHandlerInterface getWindowGroupHandler() {
    return this.windowGroupHandler;
  }

  private void initLayout() {
    this.setLayout(new BorderLayout());
  }

  public void doClose(boolean force) {
    // The detail panel can refuse by returning false, and then the tab and all registrations stay
    // in place. The force flag is passed through unchanged.
    if (this.detailPanel.componentClosing(force)) {
      this.cleanup();
    }

  }

  public void cleanup() {
    // The tab leaves the pane first, then the group handler is told with 0 as the second argument.
    // After that the toolbar is emptied and the weak reference is dropped, so getWindows no longer
    // returns this window.
    this.tabbedPane.remove(this);
    if (this.windowGroupHandler != null) {
      this.windowGroupHandler.closeWindow(this, 0);
    }

    if (this.toolBar != null) {
      this.toolBar.removeAll();
    }

    instances.remove(this.selfReference);
  }

  public ModuleActionComponentData[] getMenuItems() {
    return this.menuItems;
  }

  public ModuleActionComponentData[] getToolbarItems() {
    return this.toolbarItems;
  }

  public void setMenuItems(ModuleActionComponentData[] menuItems) {
    this.menuItems = menuItems;
  }

  public void setToolbarItems(ModuleActionComponentData[] toolbarItems) {
    this.toolbarItems = toolbarItems;
    // With null items or a disabled toolbar, the field still changes but any existing toolbar
    // keeps its buttons. For example, three items followed by null leave three buttons visible.
    if (!this.toolbarDisabled && toolbarItems != null) {
      // Created on first use in the north of the border layout. Later calls reuse it, clearing old
      // components before refilling them in array order.
      if (this.toolBar == null) {
        this.toolBar = new CustomToolBar();
        this.toolBar.setRollover(true);
        this.add(this.toolBar, "North");
      } else {
        this.toolBar.removeAll();
      }

      ModuleActionComponentData[] items = toolbarItems;
      int count = toolbarItems.length;

      for(int index = 0; index < count; ++index) {
        ModuleActionComponentData item = items[index];
        this.toolBar.add(item.getComponent());
      }

    }
  }

  public void showInTabbedPane() {
    if (this.frame != null) {
      // Clears the wait cursor set in the constructor. When there is no frame, the applet
      // constructor was used.
      this.frame.setCursor(null);
    } else {
      this.applet.setCursor(null);
    }

    // addTab appends, so the new tab is at getTabCount() - 1, where the icon is set. A null icon
    // leaves the tab without one.
    this.tabbedPane.addTab(abbreviateTitle(this.detailPanel.getTitle()), this);
    ImageIcon icon = this.detailPanel.getIcon(IconType.LARGE);
    if (icon != null) {
      this.tabbedPane.setIconAt(this.tabbedPane.getTabCount() - 1, icon);
    }

    if (this.windowGroupHandler != null) {
      this.windowGroupHandler.showWindow(this, 0);
    }

  }

  public void setupWindowLocation(boolean centered, int position) {
    if (this.frame != null) {
      // An iconified frame is brought back to normal before it is raised.
      if (this.frame.getState() == Frame.ICONIFIED) {
        this.frame.setState(Frame.NORMAL);
      }

      this.frame.toFront();
    }

    // The tab is added and selected while shown is still false, so the change event from activate
    // does not reach componentShown. The flag is set afterwards, and the deferred task then
    // notifies the panel once.
    this.showInTabbedPane();
    this.activate();
    this.validate();
    this.shown = true;
    // Runs on the event dispatch thread after pending events, and binds Escape on the root pane of
    // the tabbed pane.
    SwingUtilities.invokeLater(() -> {
      this.installCloseAction();
      this.notifyShown();
    });
  }

  public void notifyShown() {
    // Until setupWindowLocation sets the flag, selection changes arrive here without notifying the
    // panel.
    if (this.shown) {
      this.detailPanel.componentShown();
    }

  }

  // Shortens long titles to the first and last 25 characters
  private static String abbreviateTitle(String title) {
    // Only titles over 50 characters are shortened. A 60-character title becomes 25 characters,
    // "..." and 25 more, 53 in all, while a 50-character title is kept.
    if (title.length() > 50) {
      title = title.substring(0, 25) + "..." + title.substring(title.length() - 25);
    }

    return title;
  }

  public void setTitle(String title) {
    // An index of -1 means the tab was removed or never added, and then the title is not changed.
    if (this.tabbedPane.indexOfComponent(this) != -1) {
      this.tabbedPane.setTitleAt(this.tabbedPane.indexOfComponent(this), abbreviateTitle(title));
    }

  }

  public void setGlassPane(Component glassPane) {
    // Uses the frame when one was given, and otherwise the applet.
    if (this.frame != null) {
      this.frame.setGlassPane(glassPane);
    } else {
      this.applet.setGlassPane(glassPane);
    }

  }

  // Binds the Escape key to closing the selected tab
  public void installCloseAction() {
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // The binding and its action belong to the root pane and are shared by every tab window in it.
    // An existing CloseTabAction is only retargeted instead of being replaced.
    if (this.tabbedPane.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(escape) != null) {
      Action existing = this.tabbedPane.getRootPane().getActionMap().get("CloseAction");
      // Any other action registered under this name falls through and is replaced below.
      if (existing instanceof CloseTabAction) {
        CloseTabAction closeAction = (CloseTabAction)existing;
        closeAction.tabbedPane = this.tabbedPane;
        return;
      }
    }

    this.tabbedPane.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "CloseAction");
    this.tabbedPane.getRootPane().getActionMap().put("CloseAction", new CloseTabAction(this, this.tabbedPane));
  }
}
