package com.dorritix.richtext;

import com.dorritix.utils.SystemUtils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog with optional escape-key cancelling, sheet display and look and feel refresh support.
 */
public class CancelableDialog extends JDialog
{
  private boolean dismissible = false;  //true indicates this dialog can be dismissed
  /**
   * This is applied to every content pane that is set. setContentPane casts to JPanel, so any
   * other container throws ClassCastException.
   */
  private Dimension minimumContentSize = new Dimension(5,5);
  private boolean escapeEnabled;

  //Sheet Support

  private PopupGlassPane modalSheet;

  /**
   * Constructor
   */
  public CancelableDialog(Frame owner, boolean b)    {
    super(owner, b);
    initialize();
  }
  /**
   * Constructor
   */
  public CancelableDialog(Dialog owner, boolean b)    {
    super(owner, b);
    initialize();
  }

  private void initialize()
  {
    // Closing goes through processWindowEvent and onWindowClosing, so subclasses decide what a
    // close does.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
  }

  /**
   * Enables/disables the escape key for the dialog
   *
   * @param state True enables, false disables
   */
  public void setEscapeEnabled( boolean state )
  {
    escapeEnabled = state;
  }

  /**
   * <p>Capture window events and interpret them</p>
   *
   * @param e - THe event to process
   */
  protected void processWindowEvent( WindowEvent e )
  {
    // The superclass runs first, so window listeners see the event before the dialog reacts.
    super.processWindowEvent( e );
    if( e.getID() == WindowEvent.WINDOW_CLOSING )
    {
      onWindowClosing();
    }
    else if( e.getID() == WindowEvent.WINDOW_OPENED )
    {
      // The opened event is routed to onWindowClosed, which installs the escape binding. Escape
      // must therefore be enabled before the dialog first opens.
      onWindowClosed();
    }
  }

  /**
   * <p>What is done when the window closes</p>
   */
  protected void onWindowClosing()
  {
    closeDialog();
  }

  /**
   * <p>Called when the window has been opened; installs the escape binding if enabled.</p>
   */
  protected void onWindowClosed()
  {
    if( escapeEnabled )    {
      installEscapeBinding();
    }
  }

  /**
   * <p>Applies the owner's orientation before showing; on the mac, the owner is shown first if it is not
   * showing.</p>
   *
   * @param b - Is visible if true
   */
  public void setVisible(boolean b)
  {
    // The owner's orientation is copied on every show.
    if(b&&getOwner()!=null)  {
      applyComponentOrientation(getOwner().getComponentOrientation());
      if(SystemUtils.isMac()&&!getOwner().isShowing())
        getOwner().setVisible(true);
    }
    super.setVisible(b);
  }

/**
   * <p>Display a glass pane "sheet" on top of the center pane.</p>
   *
   * @param parent - The root pane to show the sheet on
   * @param forceForegroundHack - Passed to the special interface
   */
  public void showSheet(JRootPane parent, boolean forceForegroundHack)
  {

    // The special interface can show a document-modal dialog. A glass-pane sheet is used when
    // there is no interface or it returns false.
    if(SystemUtils.getSpecialInterface() == null ||
       !SystemUtils.getSpecialInterface().showDocumentModalDialog(this, parent, null, forceForegroundHack) ) {
      modalSheet = new PopupGlassPane(this, null);
      modalSheet.showOn(parent);
    }

  }

  /**
   * <p>Display a glass pane "sheet" on top of the center pane.  Shows a callback when the sheet is dismissed.</p>
   *
   * @param parent - The root pane to show the sheet on
   * @param callback - The callback
   * @param forceFrontHack - Passed to the special interface
   */
  public void showSheetWithCallback(JRootPane parent, Runnable callback,
                                           boolean forceFrontHack)
  {
    if(SystemUtils.getSpecialInterface() == null ||
        !SystemUtils.getSpecialInterface().showDocumentModalDialog(this, parent, callback, forceFrontHack) ) {
      modalSheet = new PopupGlassPane(this, callback);
      modalSheet.showOn(parent);
    }
  }

  /**
   * Shows the dialog in a manner that can help prevent old focus problem.
   */
  public void showSafely()
  {
    // On Windows a modeless dialog is shown non-focusable and then made focusable, so it does not
    // take focus at the moment it appears. A modal one is shown plainly: setVisible blocks until it
    // closes, so it would stay non-focusable all the while.
    if(!SystemUtils.isWindowsOs() || isModal())
      setVisible(true);
    else {
      setFocusableWindowState(false);
      setVisible(true);
      setFocusableWindowState(true);
    }
  }

  /**
   * Close the dialoag (no changes are applied)
   */
  public void closeDialog()
  {
    dispose();
  }

  /**
   * Cancel the dialog
   */
  public void cancel()
  {
    closeDialog();
  }

  /**
   * Indicate whether or not internal cancel is desired
   *
   * @return Boolean - True if cancelable, false otherwise
   */
  public boolean isCancelable() { return true; }

  /**
   * Override to provide post-display initialization
   */
  public void afterShow() {}

  /**
   * Handle the case of a dismissible dialog
   *
   * @param state - True if dimissible
   */
  public void setDismissible(boolean state)
  {
    dismissible = state;
  }
  /**
   * Access the dismissible state
   *
   * @return Boolean - True if dimissible
   */
  public boolean isDismissible()
  {
    return dismissible;
  }

  /**
   * Defines input map /action map to permit proper handling of escape
   */
  protected void installEscapeBinding()
  {
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,
        "Cancel_Dialog");
    getRootPane().getActionMap().put("Cancel_Dialog", new EscapeAction(this));
  }

  /**
   * Sets the content pane to the specified component.
   *
   * @param contentPane The new content pane.
   */
  public void setContentPane(Container contentPane) {
    super.setContentPane( contentPane );
    ((JPanel)contentPane).setMinimumSize( minimumContentSize );
  }

  /**
   * <p>Refresh the dialog's lookandfeel, e.g. after a theme change.</p>
   */
  public void refreshLookAndFeel()
  {
    SwingUtilities.updateComponentTreeUI( this );
    updateWindowDecorations();
  }

    /**
     * Overloaded
     */
  public void dispose() {
    // Nothing is disposed while the classic look is forced.
    if ( LafHelper.forceClassicLook ) return;

    // While the sheet is visible this only hides. The sheet reference is dropped either way, so a
    // second dispose disposes fully.
    if ( modalSheet != null
        && modalSheet.isVisible() )  {
      setVisible( false );
    }
    else
      super.dispose();

    modalSheet = null;
  }

  /**
   * <p>Set the window decorations based on the current L&F</p>
   */
  private void updateWindowDecorations()   {
    // setUndecorated requires a non-displayable window, hence the dispose calls. The visibility is
    // recorded first so it can be restored.
    boolean decorate = false;
    boolean showing = isVisible() && isDisplayable();

    if ( JFrame.isDefaultLookAndFeelDecorated() ) {
      decorate = UIManager.getLookAndFeel().getSupportsWindowDecorations();
      if ( decorate && !isUndecorated() ) {
        dispose();
        setUndecorated( true );
        getRootPane().setWindowDecorationStyle( JRootPane.FRAME );

        if(showing) //if it was showing, then visibility is restored
          setVisible(true);
      }
    }

    if ( !decorate && isUndecorated() ) {
        dispose();
        setUndecorated( false );

        if(showing) //if it was showing, then visibility is restored
          setVisible(true);
    }
  }
}
