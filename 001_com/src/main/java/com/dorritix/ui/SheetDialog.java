package com.dorritix.ui;

import com.dorritix.utils.SystemUtils;

import java.awt.Component;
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
import javax.swing.WindowConstants;

/**
 * JDialog which can be shown as a sheet attached to its parent
 */
public class SheetDialog extends JDialog
{
    /**
     * Cancellable property for dialog
     */
    private boolean cancelable = false;

    /**
     * Minimum size of dialog
     */
    private final Dimension minimumSize = new Dimension( 5, 5 );

    /**
     * Enables escape key on dialog to activate escape handler
     */
    private boolean escapeEnabled;

    /**
     * Creates dialog owned by a frame
     */
    public SheetDialog( Frame owner, boolean modal )
    {
        super( owner, modal );
        init();
    }

    public SheetDialog( Dialog owner, boolean modal )
    {
        super( owner, modal );
        init();
    }

    private void init()
    {
        // Closing is routed through processWindowEvent to onWindowClosing, so subclasses decide
        // what closing means.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
    }

    /**
     * Enables escape key support to activate default cancel handler
     *
     * @param  enable state of escape key support
     */
    public void setEscapeEnabled( boolean enable )
    {
        escapeEnabled = enable;
    }

    @Override
    protected void processWindowEvent( WindowEvent e )
    {
        // The superclass runs first, so listeners see the event before the close or escape hooks
        // act.
        super.processWindowEvent( e );

        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            onWindowClosing();
        }
        else if (e.getID() == WindowEvent.WINDOW_OPENED)
        {
            onWindowOpened();
        }
    }

    /**
     * Overridable support for WINDOW_CLOSING event. By default, this method calls close.
     *
     */
    protected void onWindowClosing()
    {
        close();
    }

    /**
     * This method is called when the window has opened. Overridable
     *
     */
    protected void onWindowOpened()
    {
        if (escapeEnabled)
        {
            installEscapeKey();
        }
    }

    @Override
    public void setVisible( boolean b )
    {
        if (b && (getOwner() != null))
        {
            // Matches the owner's left-to-right or right-to-left orientation each time the dialog
            // is shown.
            applyComponentOrientation( getOwner().getComponentOrientation() );

            // On macOS the owner must be showing before the dialog is made visible.
            if (SystemUtils.isMacOS() && !getOwner().isShowing())
            {
                getOwner().setVisible( true );
            }
        }

        super.setVisible( b );
    }

    public void showAttached( Component parent )
    {
        showAttached( SwingUtilities.getRootPane( parent ), null, false );
    }

    public void showAttached( JRootPane target, boolean threadOwn )
    {
        showAttached( target, null, threadOwn );
    }

    public void showAttached( JRootPane target, Runnable onAttachedCode, boolean threadOwn )
    {
        // shown directly as modal dialog
        if (showModalSheet( this, target, onAttachedCode, threadOwn ))
        {
            return;
        }

        // Fallback when no modal sheet is shown: the dialog is placed in a glass pane over the
        // target root pane.
        sheet = new GlassPane( this, onAttachedCode );
        sheet.installOn( target );
    }

    public static boolean showModalSheet( Dialog dialog, JRootPane target,
                                          Runnable onAttachedCode, boolean threadOwn )
    {
        // only doc modals on macosx
        if (!threadOwn && SystemUtils.isMacOS())
        {
            return false;
        }

        dialog.setModal( true );
        // Document modality blocks only windows of the same document, not the whole application.
        dialog.setModalityType( Dialog.ModalityType.DOCUMENT_MODAL );

        // apple sheet
        if (threadOwn && (dialog instanceof JDialog))
        {
            ( (JDialog) dialog ).getRootPane()
                .putClientProperty( "apple.awt.documentModalSheet", Boolean.TRUE );
        }

        // For a modal dialog this blocks until it is hidden, so onAttachedCode runs after the
        // dialog closes.
        dialog.setVisible( true );

        if (onAttachedCode != null)
        {
            onAttachedCode.run();
        }

        return true;
    }

    public void showWithoutFocus()
    {
        // A modal dialog is shown plainly: setVisible blocks until it closes, so it would stay
        // non-focusable all the while.
        if (!SystemUtils.supportsUnfocusedShow() || isModal())
        {
            setVisible( true );

            return;
        }

        // Showing while unfocusable keeps focus in the current window; focusability is restored
        // right after.
        setFocusableWindowState( false );
        setVisible( true );
        setFocusableWindowState( true );
    }

    /**
     * Closes the dialog by disposing it.
     */
    public void close()
    {
        dispose();
    }

    /**
     * This method is the alias for {@link #close close}.
     *
     */
    public void cancel()
    {
        close();
    }

    /**
     * Determines whether its allowed to attach dialog as sheet to parent or not
     *
     * @return   True if sheet is allowed to be used
     */
    public boolean canShowSheet()
    {
        return true;
    }

    /**
     * Hook for subclasses; does nothing by default
     */
    public void onShowing()
    {
    }

    /**
     * Sets ability for dialog to be canceled
     *
     * @param  value true if dialog can be canceled
     */
    public void setCancelable( boolean value )
    {
        cancelable = value;
    }

    /**
     * Indicates if dialog can be canceled
     *
     * @return   true if cancelable
     */
    public boolean isCancelable()
    {
        return cancelable;
    }

    /**
     * Tells whether the dialog was closed by its OK action, which marks it cancelable before closing.
     */
    public boolean isConfirmed()
    {
        return cancelable;
    }

    /**
     * Installs cancel support using escape key
     */
    protected void installEscapeKey()
    {
        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW )
            .put( stroke, "Cancel_Dialog" );
        getRootPane().getActionMap().put( "Cancel_Dialog", new EscapeCancelAction( this ) );
    }

    @Override
    public void setContentPane( Container contentPane )
    {
        super.setContentPane( contentPane );
        ( (JPanel) contentPane ).setMinimumSize( minimumSize );
    }

    public void refreshLookAndFeel()
    {
        SwingUtilities.updateComponentTreeUI( this );
        updateDecoration();
    }

    @Override
    public void dispose()
    {
        // In debug mode dialogs are never disposed.
        if (SwingHelper.debugMode)
        {
            return;
        }

        // While a glass-pane sheet is visible the dialog is only hidden, not disposed; the sheet
        // reference is cleared in either case.
        if ((sheet == null) || !sheet.isVisible())
        {
            super.dispose();
        }
        else
        {
            setVisible( false );
        }

        sheet = null;
    }

    private void updateDecoration()
    {
        boolean decorated = false;
        boolean visible = isVisible() && isDisplayable();

        if (JFrame.isDefaultLookAndFeelDecorated())
        {
            decorated = UIManager.getLookAndFeel().getSupportsWindowDecorations();

            // Decoration can only change while the window is not displayable, so it is disposed
            // first and shown again if it was visible.
            if (decorated && !isUndecorated())
            {
                super.dispose();
                setUndecorated( true );
                getRootPane().setWindowDecorationStyle( JRootPane.FRAME );

                if (visible)
                {
                    setVisible( true );
                }
            }
        }

        if (!decorated && isUndecorated())
        {
            super.dispose();
            setUndecorated( false );

            if (visible)
            {
                setVisible( true );
            }
        }
    }

    /**
     * Glass pane used when the dialog is shown attached to a root pane
     */
    private GlassPane sheet;
}
