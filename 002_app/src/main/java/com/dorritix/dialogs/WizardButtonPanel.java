/*
 * Navigation bar for a multi-page wizard. Previous and Next sit in a centered inner row, followed
 * by Finish, Cancel and an optional Help, with an optional extra component at the line start. The
 * panel tracks the page index in currentPage and asks WizardPages which page to move to; after
 * each move, updateButtons sets which buttons are enabled and which is the root pane's default.
 * Cancel, Finish and Help are handed straight to WizardPages, and a window listener makes Next the
 * default once the dialog opens.
 */
package com.dorritix.dialogs;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WizardButtonPanel extends LayoutPanel implements ActionListener {

    /** Reference back to the focal Cancelable dialog. */
    CancelableDialog dialog;

    private WizardPages pages;

    /**
     * Zero-based index of the shown page. A value past the last page puts the bar into its closing
     * state in updateButtons.
     */
    private int currentPage = 0;

    ToolbarActionButton nextButton;

    private ToolbarActionButton previousButton;

    private ToolbarActionButton cancelButton;

    private ToolbarActionButton finishButton;

    private ToolbarActionButton helpButton;

    private JPanel buttonBar;

    private JPanel buttonRow;

    private JPanel extraPanel;

    public WizardButtonPanel(final CancelableDialog dialog,
            final WizardPages pages, final boolean showHelp) {
        this(dialog, pages, showHelp, null);
    }

    public WizardButtonPanel(final CancelableDialog dialog,
            final WizardPages pages, final boolean showHelp,
            final Component extra) {
        buildLayout();
        this.dialog = dialog;
        if (extra != null) {
            extraPanel = new JPanel();
            add(extraPanel, BorderLayout.LINE_START);
            extraPanel.add(extra);
        }
        if (SystemUtils.isMac()) {
            buttonBar.setLayout(new FlowLayout(FlowLayout.TRAILING, 10, 5));
            // Both branches use the same flow gaps; only the outer border differs.
            setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        } else {
            buttonBar.setLayout(new FlowLayout(FlowLayout.TRAILING, 10, 5));
            setBorder(BorderFactory.createEmptyBorder(5, 4, 5, 0));
        }
        this.pages = pages;
        nextButton = new ToolbarActionButton(ActionFactory
                .getOrCreate("Resources/MainPackage/LocaleInfo", "Next", "NextAction",
                        this));
        previousButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                "Resources/MainPackage/LocaleInfo", "Previous", "PreviousAction", this));
        cancelButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                "Resources/MainPackage/LocaleInfo", "Cancel", "CancelAction", this));
        finishButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                "Resources/MainPackage/LocaleInfo", "Finish", "OkAction", this));
        if (showHelp) {
            helpButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                    "Resources/MainPackage/LocaleInfo", "Help", "HelpAction", this));
        }
        // Give the navigation buttons a common width.
        final Dimension d = previousButton.getPreferredSize();
        // Finish, Next, Previous and Cancel all take the widened Previous width; Help keeps its
        // own.
        d.width += 10;
        finishButton.setPreferredSize(d);
        nextButton.setPreferredSize(d);
        previousButton.setPreferredSize(d);
        cancelButton.setPreferredSize(d);

        buttonRow.add(previousButton);
        buttonRow.add(nextButton);
        buttonBar.add(finishButton);
        buttonBar.add(cancelButton);
        if (showHelp) {
            buttonBar.add(helpButton);
        }
        // updateButtons uses both pages and dialog, so both must be set before this call.
        updateButtons();
        if (this.dialog != null) {
            this.dialog.setEscapeEnabled(true);
            this.dialog.addWindowListener(new WizardWindowListener(this));
        }
    }

    /**
     * With three pages: index 0 enables Next but not Previous, and Next is the default; index 2
     * enables Previous, disables Next and makes Finish the default; index 3 disables all three,
     * relabels Cancel as "Close" and makes Cancel the default. On each page, Finish is enabled
     * only when isPageEnabled allows it.
     */
    public final void updateButtons() {
        if (currentPage > pages.getPageCount() - 1) {
            cancelButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                    "Close"));
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
            finishButton.setEnabled(false);
            dialog.getRootPane().setDefaultButton(cancelButton);
            return;
        }
        finishButton.setEnabled(pages.isPageEnabled(currentPage));
        nextButton.setEnabled(currentPage < pages.getPageCount() - 1);
        previousButton.setEnabled(currentPage > 0);
        dialog.getRootPane().setDefaultButton(
                currentPage < pages.getPageCount() - 1 ? nextButton
                        : finishButton);
    }

    /**
     * Fire a "go to next" programmatically.
     */
    public void goNext() {
        // The target page is whatever getNextPage returns, so the WizardPages implementation
        // decides the step.
        currentPage = pages.getNextPage(currentPage);
        updateButtons();
    }

    public void actionPerformed(final ActionEvent evt) {
        final String action = evt.getActionCommand();
        if (action == "NextAction") {
            goNext();
        } else if (action == "PreviousAction") {
            // Previous uses getPreviousPage the same way and then refreshes the buttons. Cancel,
            // Finish and Help only notify pages, leaving currentPage and the buttons unchanged.
            currentPage = pages.getPreviousPage(currentPage);
            updateButtons();
        } else if (action == "CancelAction") {
            pages.onCancel();
        } else if (action == "OkAction") {
            pages.onFinish();
        } else if (action == "HelpAction") {
            pages.onHelp();
        }
    }

    private void buildLayout() {
        buttonBar = new JPanel();
        buttonRow = new JPanel();
        setLayout(new BorderLayout());
        // Previous and Next are packed without gaps in their own row, which is buttonBar's first
        // item, ahead of Finish, Cancel and Help.
        buttonRow.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonBar.add(buttonRow);
        add(buttonBar, BorderLayout.CENTER);
    }
}
