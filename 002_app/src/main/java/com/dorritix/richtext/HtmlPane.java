package com.dorritix.richtext;

import com.dorritix.services.ThreadPoolInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.JEditorPane;

/**
 * Control for displaying html-based content.
 */
public class HtmlPane extends JEditorPane  {

  public HtmlPane()  {
    super();
    setOpaque( true );
    setBackground( Color.white );
  }

  public void updateUI()  {
    super.updateUI();
    // A look-and-feel update can reset opacity, so it is set again. The white background from the
    // constructor is not reapplied.
    setOpaque( true );
  }

  public void paintComponent( Graphics g )  {
    LafHelper.enableTextAntialiasConditional( g, false );
    super.paintComponent( g );
  }

  /**
   * An attempt is made to load the url specified by txt in the background.  If the url
   * cannot be loaded, a "not available" message is displayed instead.
   *
   * @param editor  the JEditorPane that will contain the html page loaded from
   *          the url specified by param txt
   * @param tasker  the ThreadPoolInterface that will run the SwingTask which
   *                will manipulate the editor in normal AWT
   * @param txt  the url that will be loaded into the editor
   */
  public static void loadUrlInBackground( JEditorPane editor,
                                          ThreadPoolInterface tasker,
                                          String txt ) {
    // The wait cursor set here is cleared by PageLoader.runSwingUpdate, on success or failure
    // alike.
    editor.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    tasker.invokeInBackground( new PageLoader( txt, editor ) );
  }

}
