/*
 * Builds a print dialog that arranges pluggable print panels in a tree keyed by
 * backslash-separated titles, shows the chosen panel in a card layout and offers
 * output-destination radio buttons. Both constructors call initialize2, which first calls
 * updateWindowDecorations to create the buttons and split pane that it then configures. Selecting
 * a tree node rebuilds the panel's full title, switches the card, records currentIndex and
 * refreshes which destinations are enabled. On OK, isCancelable checks the choice and either
 * starts a PrintTask for AbstractPrintPanel instances or lets the panel finish and closes the
 * dialog itself.
 */
package app.login;

import com.dorritix.border.EdgeBorder;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.ThemedSplitPane;
import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.LafHelper;
import com.dorritix.ui.color.GradientLabel;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.h.renderer.TreeNodeRenderer;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import resources.BundleRegistry;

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
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PrintDialog
  extends CancelableDialog
  implements TreeSelectionListener
{
  /**
   * Kept package-visible because PrintTask uses it to find the parent frame for printers and
   * previews; it also supplies the wait cursor and the component orientation that decides which
   * side the tree sits on.
   */
  Window owner;
  private UserPreferenceDataInterface  preferences;
  private PluggablePanelInterface []   panels;
  private DefaultMutableTreeNode       rootNode;
  private DefaultTreeModel             treeModel;
  /**
   * Index into panels of the card currently shown; it starts at 0, so until a tree selection
   * happens, isCancelable and updateFormatAvailability act on panels[0].
   */
  private int                          currentIndex = 0;
  /**
   * Path to the leaf of the panel that reports isDefaultPanel; if several do, the last one in the
   * array wins because each match overwrites it.
   */
  private TreePath                     defaultPath = null;

  private JPanel             cardPanel;
  private JLabel             optionsLabel;
  private JPanel             optionsPanel;
  private JScrollPane        treeScrollPane;
  private EnhancedTree       tree;
  /**
   * Package-visible so that PrintTask can read its file-filter labels and error texts.
   */
  ResourceBundle resourceBundle = BundleRegistry.getBundle(
            "Resources/MainPackage/LocaleInfo");

  private ButtonGroup        outputGroup;
  /**
   * Package-visible because PrintTask reads its selection to choose between the .html and .pdf
   * extension and file filter.
   */
  JRadioButton        htmlButton;
  private JRadioButton       pdfButton;
  private JRadioButton       printerButton;
  private JRadioButton       screenButton;
  private JPanel             outputPanel;
  private JPanel             formatPanel;
  private JSplitPane         splitPane;

  public PrintDialog (Frame owner, boolean modal,
          PluggablePanelInterface panels[], UserPreferenceDataInterface  pi)
  {
    super (owner, modal);
    this.owner       = owner;
    this.panels      = panels;
    this.preferences = pi;
    initialize2();
  }

  public PrintDialog (Dialog owner, boolean modal,
          PluggablePanelInterface panels[], UserPreferenceDataInterface  pi)
  {
    super (owner, modal);
    this.owner       = owner;
    this.panels      = panels;
    this.preferences = pi;
    initialize2();
  }

  /**
   * The order matters: updateWindowDecorations must run before anything else here, because it
   * creates htmlButton, pdfButton, outputPanel and splitPane, which the following lines
   * dereference. The owner's wait cursor is cleared only at the end, so an exception part way
   * through leaves it showing.
   */
  private void initialize2()
  {
    DefaultMutableTreeNode  node;
    TreeNodeRenderer        rend;
    Icon                    icon;
    Dimension               dim;

    owner.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

    updateWindowDecorations();

    // On a shared computer the two file destinations are hidden; they stay in the button group,
    // and only the printer and screen buttons remain visible.
    if (preferences.isSharedComputer())
    {
      htmlButton.setVisible (false);
      pdfButton.setVisible (false);
    }

    treeScrollPane = new JScrollPane();
    tree           = new EnhancedTree();
    tree.setMetalStyle (true);
    optionsPanel   = new JPanel();
    optionsLabel   = new GradientLabel (SwingConstants.LEFT, 10);
    cardPanel      = new JPanel();

    treeScrollPane.setPreferredSize (new Dimension (220, 50));

    tree.setRootVisible (false);
    tree.addTreeSelectionListener (this);
    treeScrollPane.setViewportView (tree);

    optionsPanel.setLayout (new BorderLayout());

    splitPane.setBorder (BorderFactory.createEmptyBorder (5, 2, 0, 2));

    treeScrollPane.setBorder (new EdgeBorder (true, true, true, true, null));
    optionsPanel.setBorder  (new EdgeBorder (true, true, true, true, null));

    optionsPanel.setMinimumSize (new Dimension (5, 5));
    optionsPanel.setPreferredSize (new Dimension (500, 100));

    optionsLabel.setText (resourceBundle.getString("Print_Options"));
    optionsPanel.add (optionsLabel, BorderLayout.NORTH);

    cardPanel.setLayout (new CardLayout());
    cardPanel.setBorder (new CompoundBorder (
            new EdgeBorder (true, false, false, false, null),
            BorderFactory.createEmptyBorder (10, 5, 5, 5)));

    optionsPanel.add (cardPanel, BorderLayout.CENTER);

    // In right-to-left orientation the tree moves to the right pane, and the divider location set
    // further down is mirrored to match.
    if (owner.getComponentOrientation().isLeftToRight())
    {
      splitPane.setLeftComponent (treeScrollPane);
      splitPane.setRightComponent (optionsPanel);
    }
    else
    {
      splitPane.setLeftComponent (optionsPanel);
      splitPane.setRightComponent (treeScrollPane);
    }

    outputPanel.setBorder (new TitledBorder (
            resourceBundle.getString("Print_Output")));

    rootNode = new DefaultMutableTreeNode ("Print Options");

    icon = UIManager.getIcon ("Tree.leafIcon");
    // Each title is split at backslashes: every segment except the last becomes an inner node,
    // reused when the current parent already has a child with the same text, and the last segment
    // becomes a leaf. For example, "Reports\Daily" and "Reports\Weekly" share one "Reports" node
    // with two leaves. The card is registered under the full title, which valueChanged rebuilds
    // from the selected path.
    for (int x = 0; x < panels.length; x++)
      if (panels[x] != null)
      {
        DefaultMutableTreeNode parent = rootNode;

        String        s = panels[x].getTitle();
        while (true)
        {
          int ind = s.indexOf ('\\');
          if (ind == -1)
          {
            TreeDataNode leaf = new TreeDataNode (s, icon, null, null);

            parent.add (leaf);
            cardPanel.add (panels[x].getPanel(), panels[x].getTitle());

            if (panels[x].isDefaultPanel())
              defaultPath = new TreePath (leaf.getPath());
            break;
          }
          else
          {
            // Stays true only when no existing child carries this segment's text, in which case a
            // new inner node is created and descended into.
            boolean match = true;
            String  sub = s.substring (0, ind);
            s = s.substring (ind + 1);

            Enumeration children = parent.children();

            while (children.hasMoreElements())
            {
              node = (DefaultMutableTreeNode) children.nextElement();
              if (sub.equals (node.getUserObject().toString()))
              {
               match = false;
               parent = node;
               break;
              }
            }

            if (match)
            {
              node = new DefaultMutableTreeNode (sub);

              parent.add (node);
              parent = node;
            }
          }
        }
      }

    treeModel = new DefaultTreeModel (rootNode);
    tree.setModel (treeModel);

    tree.getSelectionModel().setSelectionMode (
          TreeSelectionModel.SINGLE_TREE_SELECTION);

    rend = new TreeNodeRenderer();
    rend.getCellLabel().setBorder (
            BorderFactory.createEmptyBorder (1, 2, 1, 2));
    tree.setCellRenderer (rend);

    tree.expandAll();

    getContentPane().add (new OkCancelPanel (this, false), BorderLayout.SOUTH);

    // Screens narrower than 1024 or shorter than 720 pixels get a 550-pixel-tall dialog instead of
    // 650, with the same 740-pixel width.
    dim = Toolkit.getDefaultToolkit().getScreenSize();
    if (dim.width < 1024 || dim.height < 720)
      setSize (new Dimension (740, 550));
    else
      setSize (new Dimension (740, 650));

    // 225 keeps the tree pane close to its 220-pixel preferred width on the left; in right-to-left
    // layout 495 leaves a tree pane of about the same width on the right of the 740-pixel dialog.
    if (owner.getComponentOrientation().isLeftToRight())
      splitPane.setDividerLocation (225);
    else
      splitPane.setDividerLocation (495);

    LafHelper.positionWindow (this, false, true);

    owner.setCursor (null);
  }

  // 0 = screen, 1 = printer
  public void setOutputFormat (int format)
  {
    // Any value other than 0 or 1 leaves the current selection unchanged, so the file formats
    // cannot be chosen through this method.
    if (format == 0)
      screenButton.setSelected (true);
    else
    if (format == 1)
     printerButton.setSelected (true);
  }

  // 0 = screen, 1 = printer, 2 = HTML file, 3 = PDF file, -1 = none
  public int getOutputFormat()
  {
    // -1 comes back only when none of the four grouped buttons is selected; the printer button
    // starts out selected.
    if      (screenButton.isSelected())
      return 0;
    else if (printerButton.isSelected())
      return 1;
    else if (htmlButton.isSelected())
      return 2;
    else if (pdfButton.isSelected())
      return 3;
    else
      return -1;
  }

  /**
   * Creates the four destination buttons in one ButtonGroup so that only one can be selected, with
   * the printer as the initial choice. formatPanel stacks the button row above the split pane and
   * fills the centre of the content pane.
   */
  private void updateWindowDecorations()
  {
    outputGroup  = new ButtonGroup();
    formatPanel  = new JPanel();
    outputPanel  = new JPanel();
    printerButton   = new JRadioButton();
    screenButton = new JRadioButton();
    htmlButton  = new JRadioButton();
    pdfButton  = new JRadioButton();

    this.splitPane = new ThemedSplitPane (9, false);

    setTitle (resourceBundle.getString ("Print"));
    formatPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    formatPanel.setLayout(new BorderLayout());

    outputPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));

    outputGroup.add(printerButton);
    printerButton.setSelected(true);
    printerButton.setText(resourceBundle.getString ("Printer"));
    outputPanel.add(printerButton);

    outputGroup.add(screenButton);
    screenButton.setText(resourceBundle.getString ("Screen"));
    outputPanel.add(screenButton);

    outputGroup.add (htmlButton);
    htmlButton.setText(resourceBundle.getString ("HTML_File"));
    outputPanel.add (htmlButton);

    outputGroup.add (pdfButton);
    pdfButton.setText(resourceBundle.getString ("Adobe_PDF_File"));
    outputPanel.add (pdfButton);

    formatPanel.add(outputPanel, BorderLayout.NORTH);
    formatPanel.add(splitPane, BorderLayout.CENTER);
    getContentPane().add(formatPanel, BorderLayout.CENTER);
  }

  private void updateFormatAvailability()
  {
    // Only AbstractPrintPanel instances report their supported formats; for any other panel the
    // buttons keep whatever enabled state the previously shown panel left.
    if (panels[currentIndex] instanceof AbstractPrintPanel)
    {
      AbstractPrintPanel pp = (AbstractPrintPanel) panels[currentIndex];

      screenButton.setEnabled (pp.isOutputFormatSupported (0));
      printerButton.setEnabled (pp.isOutputFormatSupported (1));
      htmlButton.setEnabled (pp.isOutputFormatSupported (2));
      pdfButton.setEnabled (pp.isOutputFormatSupported (3));

      // Only a disabled HTML or PDF selection is moved to screen output; a disabled printer or
      // screen selection is left as it is.
      if (!htmlButton.isEnabled() && htmlButton.isSelected())
        screenButton.setSelected (true);
      else
      if (!pdfButton.isEnabled() && pdfButton.isSelected())
        screenButton.setSelected (true);
    }
  }

  public void valueChanged (TreeSelectionEvent e)
  {
    TreePath selectionPath = e.getNewLeadSelectionPath();
    if (selectionPath != null)
    {
      // Index 0 of the path is the hidden root, so a real selection has at least two elements and
      // title building starts at index 1.
      Object objs[] = selectionPath.getPath();
      if (objs != null && objs.length >= 2)
      {
        DefaultMutableTreeNode node;
        StringBuilder          sb = new StringBuilder();

        for (int x = 1; ; x++)
        {
          node = (DefaultMutableTreeNode) objs[x];
          sb.append (node.getUserObject().toString());
          if (x == objs.length - 1)
            break;
          sb.append ('\\');
        }

        // When an inner node is selected, the walk follows first children down to a leaf and
        // appends each step, so selecting "Reports" whose first child is "Daily" yields the title
        // "Reports\Daily" and the label "Daily".
        node = (DefaultMutableTreeNode) objs[objs.length - 1];

        while (node.getChildCount() > 0)
        {
          node = (DefaultMutableTreeNode) node.getChildAt (0);
          sb.append ('\\').append (node.getUserObject());
        }

        optionsLabel.setText (node.getUserObject().toString());
        String s = sb.toString();

        // Find appropriate card on the card layout
        for (int x = 0; x < panels.length; x++)
        {
          // The first panel whose title equals the rebuilt string wins; if none matches, the card,
          // currentIndex and button states stay as they were.
          if (panels[x] != null && s.equals (panels[x].getTitle()))
          {
            currentIndex = x;
            CardLayout cl = (CardLayout) cardPanel.getLayout();
            cl.show (cardPanel, s);

            panels[x].componentShown();
            updateFormatAvailability();
            break;
          }
        }
      }
    }
  }

  @Override
  protected void onWindowClosed()
  {
    // After the superclass handling, each non-null panel is initialized with this dialog, and the
    // tree selection is set to the default panel's leaf or to the first row, which through
    // valueChanged shows the matching card.
    super.onWindowClosed();

    for (int x = 0; x < panels.length; x++)
      if (panels[x] != null)
        panels[x].initialize (this, this);

    if (defaultPath != null)
      tree.setSelectionPath (defaultPath);
    else
      tree.setSelectionRow (0);
  }

  @Override
  public void closeDialog()
  {
    // The panel components are taken out of the card panel and the array reference is dropped
    // before the superclass closes the dialog.
    cardPanel.removeAll();
    panels = null;
    super.closeDialog();
  }

  @Override
  public boolean isCancelable()
  {
    // HTML and PDF output go ahead only when preferences.isGoldUser, given the message text and
    // this dialog, returns true; otherwise OK is refused and the dialog stays open.
    if ((htmlButton.isSelected() || pdfButton.isSelected())
     && !preferences.isGoldUser ("GOLD1", true,
            resourceBundle.getString("PDF_and_HTML_printing_are_available_in_the_UVC_Gold_Edition."),
            this))

    {
      return false;
    }

    try
    {
      // Loading this SAX class is a probe for an XML parser on the class path; if it fails, the
      // error is logged and shown and OK is refused.
      getClass().getClassLoader().loadClass ("org.xml.sax.SAXException");
    }
    catch (Throwable t)
    {
      UVCLogger.logException (t, "PrindDialog: " + t, false);
      System.out.println (t);
      DialogUtils.showMessage (this,
            resourceBundle.getString("UVC_has_detected_that_don't_have_a_valid_xml_parser_installed."),
            resourceBundle.getString("Info"), 1, true);
      return false;
    }

    // For an AbstractPrintPanel, doOk(false) only validates; printing then runs in a PrintTask,
    // which closes the dialog itself once output succeeds, so this branch returns true without
    // closing.
    if (panels[currentIndex] instanceof AbstractPrintPanel)
    {
      AbstractPrintPanel pp = (AbstractPrintPanel) panels[currentIndex];
      if (!pp.doOk (false))
        return false;

      new PrintTask (this, pp, getOutputFormat()).start();
      return true;
    }

    // Any other panel commits with doOk(true), and the dialog is marked dismissible and closed
    // here only if that succeeds.
    if (panels[currentIndex].doOk (true))
    {
      setDismissible (true);
      closeDialog();
      return true;
    }

    return false;
  }
}
