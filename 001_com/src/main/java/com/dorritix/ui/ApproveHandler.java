/*
 * Confirms the answer to the overwrite prompt. On YES it hides the chooser's sheet, fires
 * APPROVE_SELECTION to the chooser's listeners and then closes the sheet; any other answer does
 * nothing.
 */
package com.dorritix.ui;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Approve handler
 */
class ApproveHandler implements SelectionListener
{
    /**
     * Reference to actual chooser
     */
    private final UVCFileChooser chooser;

    /**
     * Constructs instance
     *
     * @param od chooser reference
     */
    ApproveHandler( UVCFileChooser od )
    {
        chooser = od;
    }

    @Override
    public void onChoice( int source, int which )
    {
        if (which == JOptionPane.YES_OPTION)
        {
            if (chooser.dialog != null)
            {
                chooser.dialog.setVisible( false );
            }

            chooser.fireActionPerformed( JFileChooser.APPROVE_SELECTION );

            // Checked again because a listener fired above may already have closed the sheet, and
            // closing sets dialog to null.
            if (chooser.dialog != null)
            {
                chooser.dialog.close();
            }
        }
    }
}
