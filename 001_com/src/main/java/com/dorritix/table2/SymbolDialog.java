/*
 * Builds a modal grid of buttons, one per character value in the given ranges. Clicking a button
 * stores its text in selectedCharacter and closes the dialog. selectedCharacter stays null if the
 * dialog closes without a click.
 */
package com.dorritix.table2;

import java.awt.event.ActionListener;

public class SymbolDialog extends com.dorritix.ui.SheetDialog
{

    /**
     * Read by the caller after the dialog closes; it holds the one-character text of the clicked
     * button.
     */
    public String selectedCharacter = null;
    private javax.swing.JPanel gridPanel;

    /**
     * startRange[k] is inclusive and endRange[k] is exclusive, and endRange needs at least as many
     * entries as startRange.
     */
    public SymbolDialog(java.awt.Frame owner, boolean cancelable, java.awt.Font symbolFont, int[] startRange, int[] endRange)
    {
        super(owner, cancelable);
        initialize(symbolFont,startRange,endRange);
    }

    public SymbolDialog(java.awt.Dialog owner, boolean cancelable, java.awt.Font symbolFont, int[] startRange, int[] endRange)
    {
        super(owner, cancelable);
        initialize(symbolFont,startRange,endRange);
    }

    private void initialize(java.awt.Font symbolFont, int[] startRange, int[] endRange)
    {
        init();
        setTitle("Select Special Character");

        java.awt.Font font = symbolFont;
        if (font == null)
            font = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, 12);

        // Fixed row count; with a non-zero row count the GridLayout derives the columns from the button count
        int rows = 14;
        int columns = 0;
        // Sums each range's length divided by the row count; for example, a range from 32 to 127
        // adds 95 / 14 = 6.
        for (int k = 0; k < startRange.length; columns += (endRange[k] - startRange[k]) / rows, k++) {}
        gridPanel.setLayout(new java.awt.GridLayout(rows,columns));

        // One listener is shared by every button and identifies the choice from the event source's
        // text.
        ActionListener l = e -> {
            selectedCharacter = ((javax.swing.JButton)e.getSource()).getText();
            setCancelable(true);
            close();
        };

        //****************************************
        // CREATING BUTTONS for each Unicode code
        //****************************************
        for (int k = 0; k < startRange.length; k++)
        {
            for (int i = startRange[k]; i < endRange[k]; i++)
            {
                javax.swing.JButton btn = new javax.swing.JButton();
                btn.setFont(font);
                // Each value is cast to a single char, so a button shows exactly one UTF-16 unit.
                btn.setText(new String(new char[] { ((char)i) }));
                btn.addActionListener(l);
                gridPanel.add(btn);
            }
        }

        // Set up after all buttons are added, just before the dialog is centred.
        installEscapeKey();
        com.dorritix.ui.SwingHelper.centerWindow(this, true, true);
    }

    private void init()
    {

        gridPanel = new javax.swing.JPanel();

        // This GroupLayout only reserves a 400 by 296 area; initialize replaces it with the
        // GridLayout before adding any buttons.
        javax.swing.GroupLayout gridPanelLayout = new javax.swing.GroupLayout(gridPanel);
        gridPanel.setLayout(gridPanelLayout);
        gridPanelLayout.setHorizontalGroup(
            gridPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        gridPanelLayout.setVerticalGroup(
            gridPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 296, Short.MAX_VALUE)
        );

        getContentPane().add(gridPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

}
