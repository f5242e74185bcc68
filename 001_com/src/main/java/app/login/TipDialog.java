/*
 * Shows a tip-of-the-day dialog that pages through HTML resources named from basePath and
 * pageName. The constructors build the components in init, then initialize wires the buttons and
 * reads the page count and title from the matching .ini resource. Back and Next change
 * currentPage, and updateDecoration wraps it and loads the page. The startup check box is synced
 * with showOnStartup when the window opens and when it closes.
 */
package app.login;

import com.dorritix.ui.HtmlPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import resources.AppResources;

public class TipDialog extends SheetDialog implements ActionListener
  {
  /**
   * Stays null when the Dialog constructor is used, so openLink then ignores clicks.
   */
  private BrowserInterface browser;

  /**
   * Copied into the check box when the window opens and copied back by close, so callers set it
   * before showing and read it afterwards.
   */
  public boolean showOnStartup = true;
  private final String pageName;
  private final String basePath;
  private int pageCount;
  /**
   * Index of the shown page, kept in 0..pageCount by the wrapping in showPrevious and
   * updateDecoration; callers may set it before the window opens to choose the first page.
   */
  public int currentPage;
  private final ResourceBundle strings = AppResources.Messages.getBundle("Resources/MainPackage/LocaleInfo");
  private JButton previousButton;
  private JButton closeButton;
  private JEditorPane tipPane;
  private JButton nextButton;
  private JPanel buttonPanel;
  private JPanel bottomPanel;
  private JPanel contentPanel;
  private JScrollPane scrollPane;
  private JCheckBox showTipsCheckBox;


  /**
   * Constructor
   */
  public TipDialog(Frame frame, boolean modal, BrowserInterface browser, String basePath, String pageName, boolean center)
    {
    super(frame, modal);

    // Must run before initialize, which registers listeners on the buttons that init creates.
    init();
    this.basePath = basePath;
    this.pageName = pageName;
    this.browser = browser;
    initialize(center);
    }


  /**
   * Constructor
   */
  public TipDialog(Dialog dialog, boolean modal, String basePath, String pageName, boolean center)
    {
    super(dialog, modal);

    // This constructor sets no browser, so link clicks are ignored.
    init();
    this.basePath = basePath;
    this.pageName = pageName;
    initialize(center);
    }


  /**
   * Set up the dialog
   *
   * @param center -- true to hide the startup check box and use a larger page area
   */
  private void initialize(boolean center)
    {
    previousButton.setActionCommand("PreviousAction");
    previousButton.addActionListener(this);

    nextButton.setActionCommand("NextAction");
    nextButton.addActionListener(this);

    closeButton.setActionCommand("CloseAction");
    closeButton.addActionListener(this);

    try
      {
      // The first line of this resource is the page count and the second is the window title,
      // which replaces the localized title set in init.
      URL configUrl = getClass().getResource(basePath + pageName + ".ini");
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(configUrl.openStream())))
        {
        String line = reader.readLine();

        if (line != null)
          {
          // A first line that is not a number gives 0, which hides navigation below.
          pageCount = NumberUtils.parseIntOrDefault(line, 0);
          }

        setTitle(reader.readLine());
        }
      }
    catch (Throwable ex)
      {
      // Any failure here is only printed; pageCount stays 0 and the title from init is kept if the
      // failure came before the second read.
      System.out.println(ex);
      }

    // With a count of 0 or 1 there is no Back or Next, so only the page at currentPage is ever
    // shown.
    if (pageCount <= 1)
      {
      previousButton.setVisible(false);
      nextButton.setVisible(false);
      }

    if (center)
      {
      showTipsCheckBox.setVisible(false);
      // Replaces the 500 by 250 size set in init.
      scrollPane.setPreferredSize(new Dimension(600, 400));
      }
    setEscapeEnabled(true);
    SwingHelper.centerWindow(this, true, true);
    }


  /**
   * Initialize all the components in the dialog
   */
  private void init()
    {
    bottomPanel = new JPanel();
    showTipsCheckBox = new JCheckBox();
    buttonPanel = new JPanel();
    previousButton = new JButton();
    nextButton = new JButton();
    closeButton = new JButton();
    contentPanel = new JPanel();
    scrollPane = new JScrollPane();
    tipPane = new HtmlPane();
    setTitle(strings.getString("Tip_of_the_Day"));
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    bottomPanel.setLayout(new BorderLayout());
    showTipsCheckBox.setText(strings.getString("Show_tips_on_startup"));
    showTipsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    bottomPanel.add(showTipsCheckBox, "Center");
    buttonPanel.setMinimumSize(new Dimension(260, 37));
    buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));
    previousButton.setText(strings.getString("<_Back"));
    buttonPanel.add(previousButton);
    nextButton.setText(strings.getString("Next_>"));
    buttonPanel.add(nextButton);
    closeButton.setText(strings.getString("Close"));
    buttonPanel.add(closeButton);
    bottomPanel.add(buttonPanel, "East");
    getContentPane().add(bottomPanel, "South");
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.LINE_AXIS));
    scrollPane.setPreferredSize(new Dimension(500, 250));
    tipPane.setEditable(false);
    tipPane.setMargin(new Insets(8, 8, 8, 8));
    // Hyperlink events reach openLink through TipLinkListener.
    tipPane.addHyperlinkListener(new TipLinkListener(this));
    scrollPane.setViewportView(tipPane);
    contentPanel.add(scrollPane);
    getContentPane().add(contentPanel, "Center");
    }


  /**
   * A link was clicked
   */
  void openLink(HyperlinkEvent evt)
    {
    // Entered and exited events from hovering are ignored.
    if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
      {
      return;  // not a normal select
      }

    // it was an activation event -- see if we need to do anything
    if (browser != null)
      {
      browser.showDocument(evt.getURL(), null);
      }
    }


  /**
   * Scroll to the previous tip page
   */
  private void showPrevious(ActionEvent evt)
    {
    // Wraps backwards: with pageCount 3 and currentPage 0, it becomes 4 and then 3 after the
    // decrement.
    if (currentPage <= 0)
      {
      currentPage = pageCount + 1;
      }
    --currentPage;
    updateDecoration();
    }


  /**
   * Scroll to the next tip page
   */
  private void showNext(ActionEvent evt)
    {
    // May step one past pageCount; updateDecoration wraps that to 0.
    ++currentPage;
    updateDecoration();
    }


  /**
   * Update the tip according to the current page
   */
  private void updateDecoration()
    {
    // With pageCount 3, page 4 becomes 0, so pages 0 to 3 cycle.
    if (currentPage > pageCount)
      {
      currentPage = 0;
      }

    // Page 2 loads the resource basePath + pageName + "2.htm".
    URL nextPageUrl = getClass().getResource(basePath + pageName + Integer.toString(currentPage) + ".htm");
    try
      {
      tipPane.setPage(nextPageUrl);
      }
    catch (IOException ex)
      {
      // ignore
      }
    }


  @Override
  protected void onWindowOpened()
    {
    super.onWindowOpened();
    // Pressing Enter triggers Close.
    getRootPane().setDefaultButton(closeButton);
    showTipsCheckBox.setSelected(showOnStartup);
    // Loads the page at currentPage, which is 0 unless the caller changed it.
    updateDecoration();
    }


  @Override
  public void close()
    {
    // Saves the user's choice so the caller can read it after the dialog closes.
    showOnStartup = showTipsCheckBox.isSelected();
    super.close();
    }


  @Override
  public void actionPerformed(ActionEvent evt)
    {
    String cmd = evt.getActionCommand();

    // Dispatches on the command strings set in initialize.
    if (cmd == "PreviousAction")
      {
      showPrevious(evt);
      }
    else if (cmd == "NextAction")
      {
      showNext(evt);
      }
    else if (cmd == "CloseAction")
      {
      close();
      }
    }
  }
