/*
 * Builds a preferences dialog with a tree of panel titles on one side of a split pane and a
 * CardLayout of pluggable panels on the other, under a header showing the chosen panel's title and
 * icon. Selecting a tree node shows the first leaf panel below it, and selecting a collapsed group
 * also asks the animated tree to expand it. Closing or cancelling first checks for unsaved changes
 * and may prompt through UnsavedChangesListener. Saving runs doOk on every panel, then hands
 * completion to SaveTask, either calling its runSwingUpdate directly or, behind a spinner, passing
 * it to the application's thread pool. updateDecoration releases the panels and disposes the
 * dialog.
 */
package app.login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.ScrollablePanel;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.border.SideLineBorder;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.widgets.TitleBarLabel;
import com.dorritix.editor.ui.ImageLoader;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import resources.AppResources;

public class PreferencesDialog
    extends SheetDialog
    implements KeyListener, TreeSelectionListener {

  PluggablePanelInterface[] panels;
  private final ResourceBundle bundle = AppResources.Messages
      .getBundle("Resources/MainPackage/LocaleInfo");
  private JPanel contentPanel;
  private JSplitPane splitPane;
  private DefaultTreeModel treeModel;
  private MouseWheelScrollPane treeScroll;
  private MouseWheelScrollPane cardScroll;
  private ScrollablePanel cardPanel;
  private AnimatedPreferencesTree tree;
  private TreeDataNode rootNode;
  /**
   * Run by SaveTask after a save completes and the dialog is disposed; close() does not run it.
   */
  Runnable closeListener;
  /**
   * Set by the tree while it rearranges rows, so valueChanged ignores those events.
   */
  boolean ignoreSelection = false;
  private OpaquePanel headerPanel;
  private JLabel titleLabel;
  private final AbstractApplication application;
  /**
   * Set by keyPressed on the up arrow and cleared in valueChanged when a group is reached, so
   * moving up steps past the group row.
   */
  private boolean upKeyPressed = false;

  public PreferencesDialog(Frame frame, boolean modal,
      PluggablePanelInterface[] panelArr, AbstractApplication application) {
    super(frame, modal);
    this.panels = panelArr;
    this.application = application;
    buildUI(frame);
  }

  public PreferencesDialog(Dialog dialog, boolean modal,
      PluggablePanelInterface[] panelArr, AbstractApplication application) {
    super(dialog, modal);
    this.panels = panelArr;
    this.application = application;
    buildUI(dialog);
  }

  private void buildUI(Window window) {
    // Wait cursor on the owner while panels and icons load; it is reset at the end of buildUI.
    window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // init must run first because it creates splitPane, which is used below.
    init();
    treeScroll = new MouseWheelScrollPane();
    tree = new AnimatedPreferencesTree(this);
    titleLabel = new TitleBarLabel(SwingConstants.LEFT,
        LabelStyle.MEDIUMHEADERNOBOLD);
    headerPanel = new OpaquePanel(true);
    cardPanel = new ScrollablePanel(true);
    titleLabel.setIconTextGap(10);
    treeScroll.setPreferredSize(new Dimension(225, 50));
    tree.addTreeSelectionListener(this);
    tree.addKeyListener(this);
    tree.setTransparent(true);
    treeScroll.setViewportColor(false, SwingHelper.getPaletteColors()[3]);
    treeScroll.setViewportView(tree);
    treeScroll.setBorder(new SideLineBorder(true, true, true, false, null));
    headerPanel.setLayout(new BorderLayout());
    headerPanel.setBorder(
        new SideLineBorder(true, false, true, true, null));
    titleLabel.setText(bundle.getString("Preferences"));
    headerPanel.add(titleLabel, BorderLayout.NORTH);
    cardPanel.setLayout(new CardLayout());
    cardScroll = new MouseWheelScrollPane();
    cardScroll.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    cardScroll.setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    cardScroll
        .setBorder(new SideLineBorder(true, false, false, false, null));
    cardScroll.setMinimumSize(new Dimension(5, 5));
    cardScroll.setPreferredSize(new Dimension(500, 100));
    cardScroll.setViewportView(cardPanel);
    headerPanel.add(cardScroll, BorderLayout.CENTER);
    // In right-to-left windows the tree goes on the right and the panel side on the left.
    if (window.getComponentOrientation().isLeftToRight()) {
      splitPane.setLeftComponent(treeScroll);
      splitPane.setRightComponent(headerPanel);
    } else {
      splitPane.setLeftComponent(headerPanel);
      splitPane.setRightComponent(treeScroll);
    }
    // The root carries no panel and is hidden by the tree.
    rootNode = new TreeDataNode(new PanelNode(this, null, "Preferences"));
    ImageIcon defIcon = new ImageIcon(
        getClass().getResource("/Icons/Preferences16.png"));

    for (PluggablePanelInterface panel : panels) {
      if (panel != null) {
        TreeDataNode node = rootNode;
        String path = panel.getTitle();
        // titles may contain '\' separated group names
        while (true) {
          int index;
          // Each leading segment is matched by title against the current node's children and
          // reused, or a new group node is created. For example, Network\Proxy under root finds or
          // adds the group Network, and the loop continues with Proxy.
          if ((index = path.indexOf('\\')) != -1) {
            String segment = path.substring(0, index);
            path = path.substring(index + 1);
            boolean createNode = true;
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
              TreeDataNode child = (TreeDataNode) children.nextElement();
              if (segment.equals(child.getUserObject().toString())) {
                node = child;
                createNode = false;
                break;
              }
            }
            if (createNode) {
              PanelNode groupObject = new PanelNode(this, null, segment);
              TreeDataNode groupNode = new TreeDataNode(groupObject);
              node.add(groupNode);
              node = groupNode;
            }
            continue;
          }
          // No separator is left, so the remainder is the leaf title, shown with the panel's small
          // icon or the default icon.
          PanelNode panelNode = new PanelNode(this, panel, path);
          ImageIcon icon = panel.getIcon(PluggablePanelInterface.IconType.SMALL);
          node.add(new TreeDataNode(panelNode, (icon == null) ? defIcon : icon, null, null));
          // While the parent (group or root) reports no expanded icon, it takes this panel's large
          // icon, scaled to 36 or 28 pixels square depending on font scale; valueChanged shows the
          // parent's expanded icon in the header.
          if (node.getExpandedIcon() == null) {
            icon = panel.getIcon(PluggablePanelInterface.IconType.LARGE);
            int iconSize = SwingHelper.isLargeFontScale() ? 36 : 28;
            if (icon != null && icon.getIconHeight() != iconSize) {
              icon = ImageLoader.scaleIcon(icon, iconSize, iconSize, true);
            }
            node.setIcon(icon);
          }
          // Cards are keyed by the full title, including group segments, which is the same key
          // valueChanged passes to show.
          cardPanel.add(panel.getPanel(), panel.getTitle());
          break;
        }
      }
    }

    treeModel = new DefaultTreeModel(rootNode);
    tree.setModel(treeModel);
    tree.getSelectionModel()
        .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    TreeCellRendererBase rend = new TreeCellRendererBase();
    rend.getRendererLabel()
        .setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    tree.setCellRenderer(rend);
    tree.expandRow(0);
    getContentPane().add(new DialogButtonPanel(this, false),
        BorderLayout.SOUTH);
    Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
    // Screens of at least 1024 by 720 get the larger sizes. In right-to-left layouts the divider
    // sits near the right edge so the tree keeps a similar width, e.g. 980 minus 725 leaves 255.
    if (scr.width >= 1024 && scr.height >= 720) {
      if (SwingHelper.isLargeFontScale()) {
        setSize(new Dimension(1260, 880));
        if (window.getComponentOrientation().isLeftToRight()) {
          splitPane.setDividerLocation(250);
        } else {
          splitPane.setDividerLocation(990);
        }
      } else {
        setSize(new Dimension(980, 690));
        if (window.getComponentOrientation().isLeftToRight()) {
          splitPane.setDividerLocation(235);
        } else {
          splitPane.setDividerLocation(725);
        }
      }
    } else {
      setSize(new Dimension(775, 560));
      if (window.getComponentOrientation().isLeftToRight()) {
        splitPane.setDividerLocation(175);
      } else {
        splitPane.setDividerLocation(580);
      }
    }
    SwingHelper.centerWindow(this, false, true);
    window.setCursor(null);
  }

  public void setCloseListener(Runnable run) {
    closeListener = run;
  }

  private void init() {
    contentPanel = new JPanel();
    splitPane = new ResizableSplitPane(3, false);
    setTitle(bundle.getString("PreferencesDialog.Form.title"));
    contentPanel
        .setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    contentPanel.setLayout(new BorderLayout());
    splitPane.setContinuousLayout(true);
    contentPanel.add(splitPane, BorderLayout.CENTER);
    getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    if (ignoreSelection) {
      return;
    }
    TreePath path = e.getNewLeadSelectionPath();
    if (path == null) {
      return;
    }
    Object[] obj = path.getPath();
    // A path shorter than two elements is the hidden root alone.
    if (obj == null || obj.length < 2) {
      return;
    }
    TreeDataNode node = (TreeDataNode) obj[obj.length - 1];
    // Arrow-up onto a group moves the selection one more row up, which fires valueChanged again;
    // at row 0 it falls through and the group is handled normally.
    if (node.getChildCount() > 0 && upKeyPressed) {
      upKeyPressed = false;
      if (tree.getRowForPath(path) > 0) {
        tree.setSelectionRow(tree.getRowForPath(path) - 1);
        return;
      }
    }
    // A collapsed group starts the animated switch, which later selects its first child; an
    // expanded group selects its first child row directly, firing this method again.
    if (node.getChildCount() > 0) {
      node = (TreeDataNode) node.getChildAt(0);
      if (!tree.isExpanded(path)) {
        tree.setTargetPath(path);
      } else {
        tree.setSelectionRow(tree.getRowForPath(path) + 1);
      }
    }
    // Descends to the first leaf, so selecting a group shows its first panel.
    while (node != null && node.getChildCount() > 0) {
      node = (TreeDataNode) node.getChildAt(0);
    }
    if (node == null) {
      return;
    }
    titleLabel.setText(node.getUserObject().toString());
    // The header icon comes from the leaf's parent, set in buildUI.
    titleLabel.setIcon(((TreeDataNode) node.getParent()).getExpandedIcon());
    PanelNode panelNode = (PanelNode) node.getUserObject();
    PluggablePanelInterface panelInf = panelNode.panel;
    ((CardLayout) cardPanel.getLayout()).show(cardPanel,
        panelInf.getTitle());
    panelInf.componentShown();
  }

  public boolean selectPanel(PluggablePanelInterface panelInterface) {
    // Preorder walk comparing panels by reference; selecting the found path triggers valueChanged
    // to show it. Returns false if no node holds the panel.
    Enumeration<?> enumeration = rootNode.preorderEnumeration();
    while (enumeration.hasMoreElements()) {
      TreeDataNode node = (TreeDataNode) enumeration.nextElement();
      PanelNode panelNode = (PanelNode) node.getUserObject();
      if (panelNode.panel == panelInterface) {
        tree.setSelectionPath(new TreePath(node.getPath()));
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onWindowOpened() {
    super.onWindowOpened();
    // Panels are initialized only when the window opens, and then row 0 is selected so a panel is
    // shown.
    for (PluggablePanelInterface panel : panels) {
      if (panel != null) {
        panel.initialize(this, this);
      }
    }
    tree.setSelectionRow(0);
  }

  @Override
  protected void onWindowClosing() {
    // A true result means the unsaved-changes prompt was shown, and the close then depends on the
    // user's choice.
    if (confirmDiscard()) {
      return;
    }
    close();
  }

  @Override
  public void close() {
    // Any panel refusing componentClosing stops the close, leaving later panels unasked and the
    // dialog open.
    for (PluggablePanelInterface panel : panels) {
      if (panel != null) {
        if (!panel.componentClosing(true)) {
          return;
        }
      }
    }
    updateDecoration();
  }

  final void updateDecoration() {
    // Afterwards panels is null, so hasUnsavedChanges returns false and canShowSheet returns true
    // at once.
    cardPanel.removeAll();
    panels = null;
    dispose();
  }

  private boolean confirmDiscard() {
    if (hasUnsavedChanges()) {
      // The prompt's answer is handled by UnsavedChangesListener, which saves through canShowSheet
      // or closes.
      OptionDialogPane.showDialogOptions(this,
          LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo",
              "You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
          LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Info"),
          20, 3,
          2, new UnsavedChangesListener(this), true);
      return true;
    }
    return false;
  }

  public boolean hasUnsavedChanges() {
    if (panels == null) {
      return false;
    }
    for (PluggablePanelInterface panel : panels) {
      if (panel != null && panel instanceof AbstractPreferencePanel) {
        if (((AbstractPreferencePanel) panel).isModified()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void cancel() {
    if (confirmDiscard()) {
      return;
    }
    close();
  }

  @Override
  public boolean canShowSheet() {
    // execute save
    if (panels == null || isCancelable()) {
      return true;
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    for (PluggablePanelInterface panel : panels) {
      if (panel != null) {
        // The first panel whose doOk fails is selected so its problem is visible, and the sheet is
        // refused.
        if (!panel.doOk(true)) {
          setCursor(null);
          selectPanel(panel);
          return false;
        }
      }
    }
    // show wait spinner
    setCancelable(true);
    JComponent glassPane = IndicatorFactory
        .createIndicator(IndicatorStyle.ROTATINGBARS, false);
    SwingUpdateTask task = new SaveTask(this, glassPane);
    boolean needsWait = false;
    // Only panels exposing a save wait object need the spinner and the background task; otherwise
    // the task completes at once on the calling thread.
    for (PluggablePanelInterface panel : panels) {
      if (panel instanceof AbstractPreferencePanel &&
          ((AbstractPreferencePanel) panel).getSaveWaitObject() != null) {
        needsWait = true;
        break;
      }
    }
    if (needsWait) {
      setGlassPane(glassPane);
      glassPane.setVisible(true);
      application.getThreadPool()
          .invokeInBackground(task);
    } else {
      task.runSwingUpdate();
    }
    return true;
  }

  @Override
  public void keyTyped(KeyEvent e) {}

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_UP) {
      // Remembered until valueChanged next meets a group row.
      upKeyPressed = true;
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {}
}
