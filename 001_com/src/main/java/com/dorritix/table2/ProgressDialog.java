/*
 * Shows a modal progress bar with an optional status line and a cancel button that is hidden until
 * requested. The caller sets the bar's range and mode through the constructor, then drives it with
 * setProgress, which closes the dialog once the value reaches the maximum. A cancel click only
 * records STATUS_CANCELLED in result and disables the button, so the running task has to poll
 * getResult to notice it.
 */
package com.dorritix.table2;

import resources.BundleRegistry;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ProgressDialog extends com.dorritix.ui.SheetDialog implements ActionListener
{
    /**
     * Values stored in result; it starts at STATUS_NONE, and in this class only the cancel button
     * moves it, to STATUS_CANCELLED.
     */
    public final static int STATUS_NONE = 0;
    public final static int STATUS_COMPLETED = 1;
    public final static int STATUS_CANCELLED = 2;

    int result = STATUS_NONE;
    private final java.util.ResourceBundle bundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo"); // NOI18N

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel statusLabel;

    public ProgressDialog(java.awt.Frame owner, boolean cancelable, String title, int max, int type)
    {
        super(owner, cancelable);
        init();
        // init must run first because configure sets up the components that init creates.
        configure(title,max,type);
    }

    public ProgressDialog(java.awt.Dialog owner, boolean cancelable, String title, int max, int type)
    {
        super(owner, cancelable);
        init();
        configure(title,max,type);
    }

    private void configure(String title, int max, int type)
    {
        cancelButton.setText(com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Cancel"));
        cancelButton.setActionCommand("CancelAction");
        cancelButton.addActionListener(this);
        cancelButton.setVisible(false);

        progressBar.setMaximum(max);
        // A type of 1 makes the bar indeterminate; any other value leaves it determinate over 0 to
        // max.
        if (type == 1)
            progressBar.setIndeterminate(true);

        statusLabel.setVisible(false);

        setTitle(title);

        java.awt.Dimension d = progressBar.getPreferredSize();
        // The height comes from the bar's own preferred size, and only the width is fixed at 300
        // pixels.
        d.width = 300;
        progressBar.setPreferredSize(d);

        com.dorritix.ui.SwingHelper.centerWindow(this, true, true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand() == "CancelAction")
        {
            setResult(STATUS_CANCELLED);
            // Disabling the button stops the user from cancelling more than once, but the dialog
            // stays open until the task reacts.
            cancelButton.setEnabled(false);
        }
    }

    public javax.swing.JProgressBar getProgressBar() { return progressBar; }
    
    /**
     * Showing the label and possibly the button can change the dialog's size, so it is re-centred
     * each time.
     */
    public void setStatus(String status, boolean showCancel)
    {
        statusLabel.setVisible(true);
        statusLabel.setText(status);
        cancelButton.setVisible(showCancel);
        com.dorritix.ui.SwingHelper.centerWindow(this, true, true);
    }

    public void setProgress(int progress)
    {
        // With a max of 100, setProgress(100) closes the dialog without drawing a full bar, while
        // setProgress(99) just moves the bar.
        if (progress >= progressBar.getMaximum())
            close();
        else
            progressBar.setValue(progress);
    }

    public void setResult(int val) { result = val; }

    public int getResult() { return result; }

    private void init()
    {

        contentPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        statusLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();

        contentPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
        // The status label takes NORTH, the bar takes CENTER and the button row takes PAGE_END,
        // with 5-pixel vertical gaps between them.
        contentPanel.setLayout(new java.awt.BorderLayout(0, 5));
        contentPanel.add(progressBar, java.awt.BorderLayout.CENTER);

        statusLabel.setText(bundle.getString("Status")); // NOI18N
        contentPanel.add(statusLabel, java.awt.BorderLayout.NORTH);

        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

    }

}
