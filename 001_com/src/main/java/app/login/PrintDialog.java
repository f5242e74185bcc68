/*
 * Builds a print dialog that lists print panels in a tree, shows the selected panel's options as a
 * card next to it, and offers radio buttons for the output format. Each constructor stores the
 * panels and preferences and then calls init(), which first runs updateDecoration() to create the
 * buttons, output panel and split pane that init goes on to use. Each panel's title is split on
 * backslashes into folder nodes, and the panel's component is added to the CardLayout under its
 * full title. Tree selection rebuilds that full title from the selected path to find the matching
 * panel, show its card and update which formats are enabled. On confirm, canShowSheet either lets
 * a non-AbstractPrintPanel finish the job in doOk(true) or hands the job to a PrintTask.
 */
package app.login;

import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.border.SideLineBorder;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.CustomTree;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.widgets.TitleBarLabel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import resources.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog that provides a place to configure print panels
 * Context objects, and print requests entry-point
 */
public class PrintDialog extends SheetDialog implements TreeSelectionListener {

    /**
     * Parent window; it shows the wait cursor while the dialog is built. PrintTask also reads it
     * to find the frame for printers, the file chooser and the preview dialog.
     */
    final Window owner;
    private final UserPreferenceDataInterface preferences;
    /**
     * Entries may be null and are skipped when building the tree and when initializing. The array
     * is dropped in close().
     */
    private PluggablePanelInterface[] panels;
    private DefaultMutableTreeNode rootNode;
    private DefaultTreeModel treeModel;
    /**
     * Index into panels of the panel whose card is showing. It starts at 0 and is updated only
     * when a tree selection matches a panel title.
     */
    private int selectedIndex = 0;
    /**
     * Path to the leaf of the last panel that reports isDefaultPanel(); a later default panel
     * overwrites an earlier one. It stays null when there is none, and then the first row is
     * selected on open.
     */
    private TreePath defaultPath = null;
    private JPanel cardPanel;
    private JLabel titleLabel;
    private JPanel optionsPanel;
    private MouseWheelScrollPane treeScroll;
    private CustomTree tree;
    private final ResourceBundle bundle = Messages.getBundle("Resources/MainPackage/LocaleInfo");

    private ButtonGroup outputGroup;
    /**
     * Package-private because PrintTask reads it to choose between the .html and .pdf filter and
     * extension.
     */
    JRadioButton htmlButton;
    private JRadioButton pdfButton;
    private JRadioButton printerButton;
    private JRadioButton screenButton;

    private JPanel outputPanel;
    private JPanel formatPanel;
    private JSplitPane splitPane;

    public PrintDialog(Frame frame, boolean modal, PluggablePanelInterface[] panels, UserPreferenceDataInterface preferences) {
        super(frame, modal);
        owner = frame;
        this.panels = panels;
        this.preferences = preferences;
        init();
    }

    public PrintDialog(Dialog dlg, boolean modal, PluggablePanelInterface[] panels, UserPreferenceDataInterface preferences) {
        super(dlg, modal);
        owner = dlg;
        this.panels = panels;
        this.preferences = preferences;
        init();
    }

    /**
     * updateDecoration() must run before the other steps, because splitPane and outputPanel are
     * created there and are used below.
     */
    private void init() {
        // Shows the wait cursor on the owner while the tree and cards are built; it is reset at
        // the end of this method.
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        updateDecoration();

        treeScroll = new MouseWheelScrollPane();
        tree = new CustomTree();
        tree.setLineStyleNone(true);
        optionsPanel = new JPanel();
        titleLabel = new TitleBarLabel(2, LabelStyle.MEDIUMHEADERNOBOLD);
        cardPanel = new JPanel();
        treeScroll.setPreferredSize(new Dimension(220, 50));
        tree.setRootVisible(false);
        tree.addTreeSelectionListener(this);
        tree.setTransparent(true);
        treeScroll.setViewportColor(false, SwingHelper.getPaletteColors()[3]);
        treeScroll.setViewportView(tree);
        optionsPanel.setLayout(new BorderLayout());


        splitPane.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 2));
        treeScroll.setBorder(new SideLineBorder(true, true, true, false, null));
        optionsPanel.setBorder(new SideLineBorder(true, false, true, true, null));
        optionsPanel.setMinimumSize(new Dimension(5, 5));
        optionsPanel.setPreferredSize(new Dimension(500, 100));
        titleLabel.setText(LocaleUtils.getString("Print_Options"));
        optionsPanel.add(titleLabel, BorderLayout.NORTH);
        cardPanel.setLayout(new CardLayout());
        cardPanel.setBorder(new CompoundBorder(new SideLineBorder(true, false, false, false, null),
                BorderFactory.createEmptyBorder(10, 5, 5, 5)));
        optionsPanel.add(cardPanel, BorderLayout.CENTER);
        // In right-to-left orientation the tree goes on the right and the options on the left.
        if (owner.getComponentOrientation().isLeftToRight()) {
            splitPane.setLeftComponent(treeScroll);
            splitPane.setRightComponent(optionsPanel);
        } else {
            splitPane.setLeftComponent(optionsPanel);
            splitPane.setRightComponent(treeScroll);
        }

        // Border for the output format options
        outputPanel.setBorder(new TitledBorder(LocaleUtils.getString("Print_Output")));

        // Load up the options
        rootNode = new DefaultMutableTreeNode("Print Options");

        String title;
        int indx;
        boolean found;

        // Create UI for each print panel
        Icon leafIcon = UIManager.getIcon("Tree.leafIcon");
        // Example: the title "Reports\Sales\Monthly" reuses or creates folder Reports, then Sales
        // under it, then adds leaf Monthly. The card is keyed by the whole unsplit title, which is
        // what valueChanged rebuilds.
        for (PluggablePanelInterface panel : panels) {
            if (panel != null) {
                DefaultMutableTreeNode parent = rootNode;
                title = panel.getTitle();

                // Break title into tree folders if
                // delimited with backslashes.
                while (true) {
                    indx = title.indexOf('\\');
                    // No delimiters, so add leaf folder
                    if (indx == -1) {
                        TreeDataNode item = new TreeDataNode(title, leafIcon, null, null);
                        parent.add(item);
                        // Build corresponding CardLayout panel
                        cardPanel.add(panel.getPanel(), panel.getTitle());
                        // Remembers the leaf just added so that onWindowOpened can select it.
                        if (panel.isDefaultPanel()) {
                            defaultPath = new TreePath(item.getPath());
                        }
                        break;
                    } else {
                        String s = title.substring(0, indx);
                        // The remaining text after the first backslash is processed on the next
                        // pass of the loop.
                        title = title.substring(indx + 1);
                        // Search for folder with same title
                        found = true;
                        for (Enumeration ele = parent.children(); ele.hasMoreElements();) {
                            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) ele.nextElement();
                            // Folders are matched by the text of their user object, so two panels
                            // with the same prefix share one folder node.
                            if (s.equals(treeNode.getUserObject().toString())) {
                                parent = treeNode;
                                found = false;
                                break;
                            }
                        }

                        // Create a new tree folder if it does not exist
                        if (found) {
                            DefaultMutableTreeNode newfolder = new DefaultMutableTreeNode(s);
                            parent.add(newfolder);
                            parent = newfolder;
                        }
                    }
                }
            }
        }
        // The model is set only after every node has been added, so the tree is built once.
        treeModel = new DefaultTreeModel(rootNode);
        tree.setModel(treeModel);
        // Single selection gives valueChanged one lead path, which maps to one card.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        TreeCellRendererBase treecellRenderer = new TreeCellRendererBase();
        treecellRenderer.getRendererLabel().setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        tree.setCellRenderer(treecellRenderer);
        // All folders are expanded, so setSelectionRow(0) in onWindowOpened hits the first child
        // of the hidden root.
        tree.expandAll();

        // Button Panel
        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A screen of at least 1024x720 gets 900x700 with large font scale or 740x650 otherwise; a
        // smaller screen gets 740x550.
        if (screenSize.width >= 1024 && screenSize.height >= 720) {
            if (SwingHelper.isLargeFontScale()) {
                setSize(new Dimension(900, 700));
            } else {
                setSize(new Dimension(740, 650));
            }
        } else {
            setSize(new Dimension(740, 550));
        }

        // Place the divider next to the tree
        if (owner.getComponentOrientation().isLeftToRight()) {
            splitPane.setDividerLocation(200);
        } else {
            // In right-to-left orientation, 680 and 520 equal the large-font and normal dialog
            // widths (900 and 740) less 220, the tree's preferred width.
            splitPane.setDividerLocation(SwingHelper.isLargeFontScale() ? 680 : 520);
        }

        SwingHelper.centerWindow(this, false, true);
        owner.setCursor(null);
    }

    // Set the default output format (0 = screen, 1 = printer)
    public void setFormat(int format) {
        // Any other value leaves the current selection unchanged.
        if (format == 0) {
            screenButton.setSelected(true);
        } else if (format == 1) {
            printerButton.setSelected(true);
        }
    }

    // Selected print format: 0 = screen, 1 = printer, 2 = HTML, 3 = PDF
    public int getSelectedFormat() {
        // Returns -1 when no button is selected. The codes match those passed to
        // isOutputFormatSupported and used by PrintTask.
        if (screenButton.isSelected()) {
            return 0;
        }
        if (printerButton.isSelected()) {
            return 1;
        }
        if (htmlButton.isSelected()) {
            return 2;
        }
        if (pdfButton.isSelected()) {
            return 3;
        }
        return -1;
    }

    /**
     * Creates the format buttons in one ButtonGroup, so only one can be selected, with printer
     * selected at first. It adds the format panel, which holds the split pane, to the center of
     * the content pane.
     */
    private void updateDecoration() {
        outputGroup = new ButtonGroup();
        formatPanel = new JPanel();
        outputPanel = new JPanel();
        printerButton = new JRadioButton();
        screenButton = new JRadioButton();
        htmlButton = new JRadioButton();
        pdfButton = new JRadioButton();
        splitPane = new ResizableSplitPane(3, false);

        setTitle(bundle.getString("Print"));

        formatPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        formatPanel.setLayout(new BorderLayout());

        outputPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));

        outputGroup.add(printerButton);
        printerButton.setSelected(true);
        printerButton.setText(bundle.getString("Printer"));
        outputPanel.add(printerButton);
        outputGroup.add(screenButton);
        screenButton.setText(bundle.getString("Screen"));
        outputPanel.add(screenButton);
        outputGroup.add(htmlButton);
        htmlButton.setText(bundle.getString("HTML_File"));
        outputPanel.add(htmlButton);
        outputGroup.add(pdfButton);
        pdfButton.setText(bundle.getString("Adobe_PDF_File"));
        outputPanel.add(pdfButton);
        formatPanel.add(outputPanel, BorderLayout.NORTH);

        splitPane.setContinuousLayout(true);
        formatPanel.add(splitPane, BorderLayout.CENTER);

        getContentPane().add(formatPanel, BorderLayout.CENTER);
    }

    // Enable/disable output formats according to panels capabilities
    private void updateFormatAvailability() {
        // Panels that are not AbstractPrintPanel leave the buttons in whatever state the
        // previously selected panel set.
        if (panels[selectedIndex] instanceof AbstractPrintPanel) {
            AbstractPrintPanel aPanel = (AbstractPrintPanel) panels[selectedIndex];
            screenButton.setEnabled(aPanel.isOutputFormatSupported(0));
            printerButton.setEnabled(aPanel.isOutputFormatSupported(1));
            htmlButton.setEnabled(aPanel.isOutputFormatSupported(2));
            pdfButton.setEnabled(aPanel.isOutputFormatSupported(3));

            // If the selected HTML or PDF format has just been disabled, the selection falls back
            // to screen.
            if (!htmlButton.isEnabled() && htmlButton.isSelected()) {
                screenButton.setSelected(true);
            } else if (!pdfButton.isEnabled() && pdfButton.isSelected()) {
                screenButton.setSelected(true);
            }
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        String title;
        // The lead path is null when the selection is cleared; nothing changes then.
        TreePath path = e.getNewLeadSelectionPath();

        if (path == null) {
            return;
        }
        Object[] pathComponents = path.getPath();

        // A path with fewer than two elements holds only the hidden root, which has no panel.
        if (pathComponents == null || pathComponents.length < 2) {
            return;
        }

        // Get the tree path
        StringBuilder titleBuffer = new StringBuilder();
        // Starting at 1 skips the root "Print Options". Example: root→Reports→Sales→Monthly gives
        // "Reports\Sales\Monthly", the key used for the cards.
        for (int i = 1; i < pathComponents.length; i++) {
            titleBuffer.append(((DefaultMutableTreeNode) pathComponents[i]).getUserObject().toString());
            if (i + 1 != pathComponents.length) {
                titleBuffer.append('\\');
            }
        }
        // Display the last tree node in the title; for a folder,
        // descend to its first leaf.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathComponents[pathComponents.length - 1];
        // When a folder is selected, the code follows first children down to a leaf and appends
        // each name. Selecting "Reports" therefore shows the first panel beneath it.
        while (node.getChildCount() > 0) {
            node = (DefaultMutableTreeNode) node.getChildAt(0);
            titleBuffer.append('\\').append(node.getUserObject());
        }
        titleLabel.setText(node.getUserObject().toString());

        // Activate and show the matching print panel
        title = titleBuffer.toString();
        // The first panel whose title equals the rebuilt path wins. If none matches, the card, the
        // selected index and the format buttons stay as they were.
        for (int i = 0; i < panels.length; i++) {
            //Look for panel with the same title
            if (panels[i] != null && title.equals(panels[i].getTitle())) {
                selectedIndex = i;
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, title);
                // componentShown is called after the card becomes visible, then the format buttons
                // are adjusted to that panel.
                panels[selectedIndex].componentShown();
                updateFormatAvailability();
                break;
            }
        }
    }

    @Override
    protected void onWindowOpened() {
        super.onWindowOpened();
        // Initialize panels with the needed context
        for (PluggablePanelInterface panel : panels) {
            if (panel != null) {
                // Panels are initialized here, when the window opens, rather than in init. The
                // dialog is passed as both arguments.
                panel.initialize(this, this);
            }
        }

        if (defaultPath != null) {
            // Setting the selection fires valueChanged, which shows the default panel's card.
            tree.setSelectionPath(defaultPath);
        } else {
            tree.setSelectionRow(0);
        }
    }

    @Override
    public void close() {
        // Drops all cards and the panel array, so the dialog cannot show a panel after closing.
        cardPanel.removeAll();
        panels = null;
        super.close();
    }

    @Override()
    public boolean canShowSheet() {

        // HTML and PDF output needs a subscription check through preferences. If it fails, the
        // dialog stays open.
        if (htmlButton.isSelected() || pdfButton.isSelected()) {
            // Make sure the user is authorized to make PDF/HTML files
            if (!preferences.isSubscribedUser("GOLD1", true, LocaleUtils.getString("PDF_and_HTML_printing_are_available_in_the_UVC_Gold_Edition."), this)) {
                return false;
            }
        }

        try { 
            // Checks that the SAX exception class can be loaded. Any failure is logged and shown
            // to the user, and printing does not start.
            getClass().getClassLoader().loadClass("org.xml.sax.SAXException");
        } catch (Throwable ex) {
            UVCLogger.logException(ex, "PrindDialog: " + ex, false);
            System.out.println(ex);
            OptionDialogPane.showDialogSimple(this, LocaleUtils.getString("UVC_has_detected_that_don't_have_a_valid_xml_parser_installed."), LocaleUtils.getString("Info"), 1, true);

            return false;
        }

        // Print from Native Panels
        if (!(panels[selectedIndex] instanceof AbstractPrintPanel)) {
            // A panel that is not an AbstractPrintPanel does the whole job in doOk(true). On
            // success the dialog is made cancelable and closed, as PrintTask does on its own
            // success path.
            if (panels[selectedIndex].doOk(true)) {
                setCancelable(true);
                close();
                return true;
            }
            return false;
        }

        // For Non-Native Print Panels
        final AbstractPrintPanel panel = (AbstractPrintPanel) panels[selectedIndex];
        // doOk(false) only validates. PrintTask calls doOk(true) later on the event thread.
        if (!panel.doOk(false)) {
            // Validation failed, so the dialog stays open.
            return false;
        }

        // For HTML or PDF the task first asks for an output file. The dialog stays open until the
        // task's Swing update closes it, even though true is returned here.
        PrintTask printTask = new PrintTask(this, panel, getSelectedFormat());
        printTask.start();

        return true;
    }

}
