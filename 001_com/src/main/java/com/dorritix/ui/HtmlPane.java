package com.dorritix.ui;

import com.dorritix.services.ThreadPoolInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.JEditorPane;

/**
 * Opaque editor pane with support for loading pages in background
 */
public class HtmlPane extends JEditorPane
{
    /**
     * Constructs simple pane
     */
    public HtmlPane()
    {
        setOpaque( true );
        setBackground( Color.white );
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        // The look and feel may reset opacity, so it is set again after every UI update.
        setOpaque( true );
    }

    /**
     * Paints component with antialiasing support if optional
     *
     * @param g graphics
     */
    @Override
    public void paintComponent( Graphics g )
    {
        SwingHelper.applyTextAntialias( g, false );
        super.paintComponent( g );
    }

    public static void loadPageInBackground( JEditorPane pane,
                                             ThreadPoolInterface threadService, String url )
    {
        // show wait cursor while the url is loading
        pane.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        // The task reports back through runSwingUpdate, which restores the cursor.
        threadService.invokeInBackground( new PageLoadTask( url, pane ) );
    }
}
