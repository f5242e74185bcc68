package com.dorritix.ui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JFileChooser;

/**
 * Special subclass of chooser to handle additional cases with closing
 */
class ChooserSheet extends SheetDialog
{
    /**
     * Chooser
     */
    final UVCFileChooser chooser;

    /**
     * Constructs dialog with owner chooser
     *
     * @param owner owning chooser
     * @param thisOwner owner frame
     * @param modal optional
     */
    public ChooserSheet( UVCFileChooser owner, Frame thisOwner, boolean modal )
    {
        super( thisOwner, modal );

        chooser = owner;
    }

    /**
     * Constructs dialog with owner chooser
     *
     * @param owner owning chooser
     * @param thisOwner owner dialog
     * @param modal optional
     */
    public ChooserSheet( UVCFileChooser owner, Dialog thisOwner, boolean modal )
    {
        super( thisOwner, modal );

        chooser = owner;
    }

    @Override
    protected void onWindowClosing()
    {
        // notify chooser listeners that the selection was cancelled
        chooser.fireActionPerformed( JFileChooser.CANCEL_SELECTION );
        // Listeners hear about the cancel before the dialog closes.
        close();
    }

    @Override
    public void close()
    {
        // JFileChooser's closing notification; this must be fired before removeAll detaches the
        // chooser.
        chooser.firePropertyChange( "JFileChooserDialogIsClosingProperty", this, null );
        removeAll(); // Remove reference to file chooser
        super.close();
        // Cleared last, so the chooser checks made during closing still see the dialog.
        chooser.dialog = null;
    }
}
