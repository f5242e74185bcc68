package app.login;

import com.dorritix.services.BrowserInterface;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Show a welcome message to the user.
 * This implementation only displays data from an HTML file pointed to by a URL.
 */
public class WelcomeDialog extends SheetDialog
  {
  /**
   * Kept because link handling casts it to BrowserInterface.
   */
  private Frame parentFrame;
  private JEditorPane editorPane;
  private JScrollPane scrollPane;


  /**
   * Constructor
   */
  public WelcomeDialog(Frame parentFrame, boolean isModal, URL welcomeUrl)
    {
    super(parentFrame, isModal);
    init();
    this.parentFrame = parentFrame;

    try
      {
      // A load failure is silently ignored and leaves an empty pane.
      editorPane.setPage(welcomeUrl);
      }
    catch (IOException ex)
      {}

    SwingHelper.centerWindow(this, true, true);
    }


  /**
   * Initialize the dialog components
   */
  private void init()
    {
    scrollPane = new JScrollPane();
    editorPane = new JEditorPane();
    // This title is fixed and not localized, unlike the other dialogs.
    setTitle("Welcome to Brightdesk...");
    editorPane.setEditable(false);
    editorPane.addHyperlinkListener(new WelcomeLinkListener(this));
    scrollPane.setViewportView(editorPane);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    }


  /**
   * A link was clicked
   */
  void openLink(HyperlinkEvent evt)
    {
    if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
      {
      return;  // not a normal select
      }

    // Empty and "#" links only close the dialog; other links open in the parent frame's browser
    // first.
    String desc = evt.getDescription();
    if (desc.length() > 0 && !desc.equals("#"))
      {
      // it was an activation event -- see if we need to do anything
      //
      ((BrowserInterface)parentFrame).showDocument(evt.getURL(), null);
      }
    // Any activated link, including "#", dismisses the welcome dialog.
    close();
    }
  }
