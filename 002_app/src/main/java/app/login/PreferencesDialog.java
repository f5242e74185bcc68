package app.login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.border.EdgeBorder;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.StyledScrollPane;
import com.dorritix.richtext.ViewportFillingPanel;
import com.dorritix.richtext.ThemedSplitPane;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.IndicatorFactory;
import com.dorritix.richtext.UserViewStyle;
import com.dorritix.richtext.SwingTask;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.h.renderer.TreeNodeRenderer;
import com.dorritix.ui.color.GradientLabel;
import com.dorritix.ui.imaging.ImageUtils;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;

import resources.BundleRegistry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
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
import javax.swing.Icon;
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

/**
 * <p>
 * This class is the dialog with a navigation tree and panels for the various items the user may configure
 * in the various branches of the tree.
 */
public class PreferencesDialog extends CancelableDialog implements KeyListener, TreeSelectionListener {

    /**
     * Only used to reach the background thread pool that waits for pending saves in isCancelable.
     */
    private AbstractApplication application;

    // Panels
    /** preferences panels */
    PluggablePanelInterface[] panels;

    private TreeDataNode rootNode;

    private DefaultTreeModel treeModel;

    /**
     * runnable to execute when closed
     */
    Runnable closeCallback;


    /** content panel */
    private LayoutPanel contentPanel;

    /** card panel */
    private ViewportFillingPanel cardPanel;

    /** section title */
    private JLabel titleLabel;

    /** tree scroll panel */
    private StyledScrollPane treeScroll;

    /** panel scroll */
    private StyledScrollPane panelScroll;

    /** navigation tree */
    private AnimatedTree navTree;

    /** resource bundle. */
    private ResourceBundle bundle =
        BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

    /** true if the tree selection shound not be followed. */
    boolean suppressSelection = false;

    /** if true, the up key was pressed last. */
    private boolean upPressed = false;


    /**
     * Construct new instance.
     *
     * @param   parent      parent
     * @param   modal       true if dialog should be modal
     * @param   panels      prefernece panels
     * @param   application
     */
    public PreferencesDialog(Frame parent, boolean modal,
                             PluggablePanelInterface[] panels,
                             AbstractApplication application) {
        // Both constructors store panels and application before buildUi, which reads panels to
        // build the tree and the cards.
        super(parent, modal);
        this.panels = panels;
        this.application = application;

        buildUi(parent);
    }

    /**
     * Construct new instance.
     *
     * @param   parent      parent
     * @param   modal       true if dialog should be modal
     * @param   panels      prefernece panels
     * @param   application
     */
    public PreferencesDialog(Dialog parent, boolean modal,
                             PluggablePanelInterface[] panels,
                             AbstractApplication application) {
        super(parent, modal);
        this.panels = panels;
        this.application = application;

        buildUi(parent);
    }

    /**
     * Initialize dialog.
     * @param   parent      parent
     */
    private void buildUi(final Window parent) {
        // Set the wait cursor.
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


        // Creates splitPane and adds it to the content pane; this must run before splitPane is
        // filled below.
        initialize2();

        this.treeScroll = new StyledScrollPane();
        navTree = new AnimatedTree(this);
        titleLabel = new GradientLabel(SwingConstants.LEFT, 10);
        contentPanel = new LayoutPanel( true );
        cardPanel = new ViewportFillingPanel(true);

        titleLabel.setIconTextGap(10);

        // 225 px is only the preferred width; the actual split comes from the divider location set
        // at the end of buildUi.
        treeScroll.setPreferredSize(new Dimension(225,50));
        navTree.addTreeSelectionListener(this);
        navTree.addKeyListener(this);
        navTree.setTransparent(true);
        treeScroll.setViewportBackground(true, LafHelper.getTabGradientColors()[1]);
        treeScroll.setViewportView(navTree);
        treeScroll.setBorder(new EdgeBorder(true, true, true, true, null));
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(new EdgeBorder(true, true, true, true, null));
        titleLabel.setText(bundle.getString("Preferences"));

        contentPanel.add( titleLabel, BorderLayout.NORTH );

        if (LookUtils.isWindows()) {
            contentPanel.setBackground(Color.WHITE);
        }

        cardPanel.setLayout(new CardLayout());
        panelScroll = new StyledScrollPane();
        panelScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panelScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        panelScroll.setBorder(new EdgeBorder(true, false, false, false, null));
        panelScroll.setMinimumSize(new Dimension(5,5));
        panelScroll.setPreferredSize(new Dimension(500,100));

        panelScroll.setViewportView(cardPanel);
        contentPanel.add(panelScroll, BorderLayout.CENTER);

        // set up GUI
        final boolean leftToRight =
            parent.getComponentOrientation().isLeftToRight();

        // The tree goes on the side where reading starts: left for left-to-right parents, right
        // otherwise.
        if ( leftToRight )
        {
            splitPane.setLeftComponent(treeScroll);
            splitPane.setRightComponent(contentPanel);
        }
        else
        {
            splitPane.setLeftComponent(contentPanel);
            splitPane.setRightComponent(treeScroll);
        }


        // The root carries no panel and AnimatedTree hides it, so top-level sections appear as the
        // first rows.
        rootNode = new TreeDataNode(new PanelNode(this,
                                                  null, "Preferences"));
        // Fallback for panels that return no small icon.
        ImageIcon defaultIcon = new ImageIcon(getClass().getResource("/Icons/Preferences16.png"));

        // Iterate through the panels and build the tree and the cards.
        for (int i=0; i < panels.length; i++) {
            // Null entries in panels are skipped here and in every other loop over the array.
            if (panels[i] != null) {
                TreeDataNode currentNode = rootNode;
                String title = panels[i].getTitle();
                int backslash;

                // A title is a backslash-separated path, and every segment before the last becomes
                // a branch node. For example, "General\Fonts" gives a branch "General" holding a
                // leaf "Fonts".
                while ((backslash = title.indexOf('\\')) != -1) {
                    String partial = title.substring(0, backslash);
                    title = title.substring(backslash + 1);

                    // See if we already have a node with this name.
                    boolean newNode = true;

                    // Branches are matched by label, so panels sharing a prefix share one branch.
                    // The first child with an equal label is reused.
                    Enumeration childen = currentNode.children();

                    while (childen.hasMoreElements()) {
                        TreeDataNode node =
                            (TreeDataNode) childen.nextElement();

                        if (partial.equals(
                                    node.getUserObject().toString())) {
                            currentNode = node;
                            newNode = false;
                            break;
                        }
                    }

                    // Branch nodes carry a null panel.
                    if (newNode) {
                        // New node.
                        PanelNode panelNode = new PanelNode(this,
                                null, partial);
                        TreeDataNode node = new TreeDataNode(panelNode);
                        currentNode.add(node);
                        currentNode = node;
                    }
                }

                PanelNode panelNode = new PanelNode(this, panels[i],
                        title);
                ImageIcon smallIcon =
                    panels[i].getIcon(PluggablePanelInterface.IconType.SMALL);

                if (smallIcon == null)
                    smallIcon = defaultIcon;

                TreeDataNode leafNode =  new TreeDataNode(panelNode, smallIcon, null, null);
                currentNode.add(leafNode);

                //Get the parent node's expanded icon
                if (currentNode.getExpandedIcon() == null) {
                    ImageIcon expIcon = panels[i].getIcon(PluggablePanelInterface.IconType.LARGE);

                    if (expIcon != null) {
                        // Only the height is checked. An icon 28 px tall keeps its width; any
                        // other icon is scaled to 28x28.
                        if ((expIcon.getIconHeight() != 28)) {
                            expIcon = ImageUtils.scaleIcon(expIcon,
                                    28, 28, true);
                        }
                    }

                    currentNode.setIcon(expIcon);
                }

                // Add the panel.
                cardPanel.add( panels[i].getPanel(), panels[i].getTitle() );

            } // if panel not null
        }//for panels

        treeModel = new DefaultTreeModel(rootNode);
        navTree.setModel(treeModel);
        // valueChanged reads only the lead path, which fits single selection.
        navTree.getSelectionModel()
                   .setSelectionMode(TreeSelectionModel
                                         .SINGLE_TREE_SELECTION);

        TreeNodeRenderer treeCellRenderer = new TreeNodeRenderer();
        treeCellRenderer.getCellLabel().setBorder(
            BorderFactory.createEmptyBorder(1, 2, 1, 2));
        navTree.setCellRenderer(treeCellRenderer);

        // Expand the first row.
        navTree.expandRow(0);
        getContentPane().add( new OkCancelPanel(this, false), BorderLayout.SOUTH );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Large layout for screens of at least 1024x720. In right-to-left the divider is still
        // measured from the left, so 635 of 890 px leaves roughly 255 px for the tree on the
        // right.
        if ((screenSize.width >= 1024) && (screenSize.height >= 720)) {
            setSize(new Dimension(890, 690));

            if (parent.getComponentOrientation().isLeftToRight()) {
                splitPane.setDividerLocation(235);
            } else {
                splitPane.setDividerLocation(635);
            }
        } else {
            // Small layout: 775 - 580 leaves roughly 195 px for the tree in right-to-left, against
            // 175 in left-to-right.
            setSize(new Dimension(775, 560));

            if (parent.getComponentOrientation().isLeftToRight()) {
                splitPane.setDividerLocation(175);
            } else {
                splitPane.setDividerLocation(580);
            }
        }

        LafHelper.positionWindow(this, false, true);

        // Clears the wait cursor set at the start of buildUi.
        parent.setCursor(null);
    }


    /**
     * Set the callback runnable to execute when this dialog closes.
     *
     * @param   callback    close callback
     */
    public void setCloseCallback(Runnable callback) {
        this.closeCallback = callback;
    }

    private JPanel mainPanel;

    private JSplitPane splitPane;

    /**
     * Adds a 10 px margin on top and sides around the split pane; the OK/Cancel row is added south
     * later.
     */
    private void initialize2() {
        mainPanel = new JPanel();
        splitPane = new ThemedSplitPane(9,false);

        setTitle(bundle.getString("PreferencesDialog.Form.title"));

        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(splitPane, BorderLayout.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Value changed in tree.
     *
     * @param   event   tree selection event
     */
    @Override
    public void valueChanged(TreeSelectionEvent event) {
        // AnimatedTree sets this while it collapses, expands and selects rows itself, so those
        // programmatic changes do not start another animation.
        if (suppressSelection)
            return;

        TreePath path = event.getNewLeadSelectionPath();

        if (path != null) {
            Object[] nodes = path.getPath();

            // A path of length one is the hidden root, which has no panel.
            if ((nodes == null) || (nodes.length < 2)) {
                return; // no parent
            }

            TreeDataNode node =
                (TreeDataNode) nodes[nodes.length - 1];

            // When the up key leads onto a branch, selection moves to the row above instead of
            // opening the branch, so repeated up presses pass over it. At row 0 the code falls
            // through and the branch opens.
            if (node.getChildCount() > 0 && upPressed)
            {
                //Up was pressed, so instead of animating, select up
                upPressed = false;

                if (navTree.getRowForPath(path) > 0) {
                    navTree.setSelectionRow(navTree.getRowForPath(path) - 1);
                    return;
                }
            }

            // Selecting a branch shows its first child. A collapsed branch is animated open; an
            // open one moves the selection to the next row, which is that first child.
            if (node.getChildCount() > 0) {
                node = (TreeDataNode) node.getChildAt(0);

                // Descend past nested branches to the first node that carries a panel.
                while (node.getChildCount() > 0) {
                    node = (TreeDataNode) node.getChildAt(0);
                }

                //Expand
                if (!navTree.isExpanded(path)) {
                    navTree.animateTo(path);
                } else {
                    navTree.setSelectionRow(navTree.getRowForPath(path) + 1); //next currently sel + 1
                }
            }

            if (node == null) {
                // Shouldn't happen.
                return;
            }

            // The title shows only the last path segment of the panel's title.
            titleLabel.setText(node.getUserObject().toString());

            TreeDataNode parentNode =
                (TreeDataNode) node.getParent();
            // The icon beside the title is the expanded icon of the node holding the panel; for
            // top-level panels that node is the root.
            Icon parentIcon = parentNode.getExpandedIcon();

            titleLabel.setIcon(parentIcon);

            PluggablePanelInterface panel =
                ((PanelNode) node.getUserObject()).panel;

            ((CardLayout) cardPanel.getLayout())
                .show(cardPanel, panel.getTitle());

            // Called after the card is shown, so the panel is visible when notified.
            panel.componentShown();
        }
    }


    /** Selects the passed panel in the preferences panel.
     *
     * @param  panel  panel to be selected
     * @return  true if panel exists, and was selected.
     */
    public boolean selectPanel(PluggablePanelInterface panel) {
        // Panels are compared by identity in preorder. The first matching node is selected, which
        // fires valueChanged and shows its card.
        Enumeration enumeration = rootNode.preorderEnumeration();

        while (enumeration.hasMoreElements()) {
            TreeDataNode node = (TreeDataNode) enumeration.nextElement();

            if (((PanelNode) node.getUserObject()).panel == panel) {
                navTree.setSelectionPath(new TreePath(node.getPath()));

                return true;
            }
        }

        return false;
    }

    /*
     * @see CancelableDialog#onWindowClosed()
     */
    @Override
    protected void onWindowClosed() {
        // After closing, every panel is initialized again with this dialog and the selection goes
        // back to the first row.
        super.onWindowClosed();

        // Initialize all of the panels.
        for (int i=0; i < panels.length; i++) {
            if (panels[i] != null)
                panels[i].initialize( this, this );
        }

        // Reset the selection to the first row.
        navTree.setSelectionRow(0);
    }

     /*
     * @see CancelableDialog#onWindowClosing()
     */
    @Override
    protected void onWindowClosing() {
        // When changes are pending, a question is shown and closing is left to
        // SaveConfirmListener; otherwise the dialog closes at once.
        if (confirmUnsaved()) {
            // Prompted to save. Don't close yet.
            return;
        }
        closeDialog();
    }

     /**
     * Dialog is closing. Remove all controls from dialog.
     */
    @Override
    public void closeDialog() {
        // Let the panels know we're outta here.
        for (int i = 0; i < panels.length; i++) {
            // Any panel returning false from componentClosing vetoes closing; panels before it
            // have already been told.
            if ((panels[i] != null) && !panels[i].componentClosing(true)) {
                return;
            }
        }

        updateWindowDecorations();
    }

    /**
     * Removes the panels from the card panel, drops them and disposes the dialog.
     */
    final void updateWindowDecorations() {
        // Afterwards panels is null, so hasUnsavedChanges returns false and isCancelable returns
        // true at once.
        cardPanel.removeAll();

        panels = null;

        dispose();
    }

    /**
     * Asks whether unsaved changes should be saved.
     *
     * @return  true if the user was prompted
     */
    private boolean confirmUnsaved() {
        if (hasUnsavedChanges()) {
            // The answer is handled by SaveConfirmListener, which either saves through
            // isCancelable or closes without saving.
            DialogUtils.showOptionDialog(this,
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                    "You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 20, 3, 2,
                    new SaveConfirmListener(this), true);
            return true;
        }
        return false;
    }

    public boolean hasUnsavedChanges() {
        // Null once updateWindowDecorations has run.
        if( panels == null )
            return false;

        for( int i = 0; i < panels.length; i++ ) {
            // Only AbstractPreferencePanel instances can report modifications; other panels never
            // count as unsaved.
            if (panels[i] != null && panels[i] instanceof AbstractPreferencePanel
                    && ((AbstractPreferencePanel) panels[i]).isModified()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Cancel request from listener. Close dialog.
     */
    @Override
    public void cancel() {
        if (confirmUnsaved()) {
            // Prompted to save. Don't close yet.
            return;
        }
        closeDialog();
    }

    /**
     * Applies the changes of all panels and closes the dialog once the saves are done.
     *
     * @return  false if a panel rejected its input
     */
    @Override
    public boolean isCancelable() {
        // isDismissible is set below once all panels have applied, so a second OK press does not
        // apply them again.
        if (panels == null || isDismissible()) {
            // Already dismissed.
            return true;
        }


        // Set the wait cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // loop through panels and apply panel modifications.
        for (int i = 0; i < panels.length; i++)
        {
            // Panels are applied in order. The first one that rejects stops the loop and is
            // selected so its input can be corrected; earlier panels stay applied.
            if (panels[i] != null) {
                if (!panels[i].doOk( true )) {
                    setCursor(null);
                    selectPanel(panels[i]);

                    return false;
                }
            }
        }

        // Don't let user click ok again.
        setDismissible( true );

        final JComponent spinner =
            IndicatorFactory.create(UserViewStyle.ROTATINGBARS, false);

        SwingTask p = new SaveTask(this, spinner);

        boolean showSpinner = false;

        // The spinner and the background wait are used only when some panel has a pending save to
        // wait for.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] instanceof AbstractPreferencePanel) {
                if (((AbstractPreferencePanel) panels[i]).getSaveWaitObject() != null) {
                    showSpinner = true;

                    break;
                }
            }
        }

        // The spinner covers the dialog as glass pane while SaveTask waits on the thread pool;
        // SaveTask then disposes the dialog.
        if (showSpinner) {
            setGlassPane(spinner);

            spinner.setVisible(true);

            // Wait for the saves in the background.
            application.getThreadPool().invokeInBackground(p);
        } else {
            // With nothing to wait for, the dialog is disposed and the close callback run right
            // away on this thread.
            p.runSwingUpdate();
        }

        // True means the input was accepted; the dialog may stay open while saves finish.
        return true;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // valueChanged reads this to decide whether a branch reached with the up key is skipped.
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            upPressed = true;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
