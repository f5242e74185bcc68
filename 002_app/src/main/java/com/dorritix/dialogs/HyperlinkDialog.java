/*
 * Small dialog with two text fields for a link's name and address, prefilled from the constructor
 * arguments. Components are built first; initValues then fills the fields, adds the OK/Cancel bar,
 * and packs and positions the window. When OK is pressed, OkCancelPanel calls isCancelable, which
 * copies both fields into the result strings before closing.
 */
package com.dorritix.dialogs;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HyperlinkDialog extends CancelableDialog implements ActionListener {

    /**
     * Both results hold the constructor arguments as given until isCancelable overwrites them, and
     * isCancelable is the only method here that does so.
     */
    private String linkName;

    private String linkAddress;

    private JPanel fieldPanel;

    private JLabel nameLabel;

    private JTextField nameField;

    private JLabel addressLabel;

    private JTextField addressField;

    /**
     * initComponents must run first because initValues writes into the fields it creates.
     */
    public HyperlinkDialog(final Dialog owner, final boolean isModal,
            final String initialName, final String initialLocation) {
        super(owner, isModal);
        initComponents();
        initValues(initialName, initialLocation);
    }

    public HyperlinkDialog(final Frame owner, final boolean isModal,
            final String initialName, final String initialLocation) {
        super(owner, isModal);
        initComponents();
        initValues(initialName, initialLocation);
    }

    private void initValues(final String name, final String address) {
        this.linkName = name;
        this.linkAddress = address;
        nameField.setText(name);
        addressField.setText(address);
        // The button bar goes south of the field panel that initComponents placed in the center,
        // and is added before LafHelper.packWindow runs.
        getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
        setEscapeEnabled(true);
        LafHelper.packWindow(this);
        LafHelper.positionWindow(this, false, true);
    }

    /**
     * Return the user-entered name.
     */
    public String getLinkName() {
        return linkName;
    }

    /**
     * Return the user-provided address.
     */
    public String getLinkAddress() {
        return linkAddress;
    }

    /**
     * Two-row grid: labels sit in column 0, anchored to the line start, and fields sit in column
     * 1, stretching horizontally and sized for 20 columns each.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints = null;
        fieldPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new LimitedTextField();
        addressLabel = new JLabel();
        addressField = new LimitedTextField();
        setTitle(LocaleUtils.getStringForKey("Hyperlink"));
        fieldPanel.setLayout(new GridBagLayout());
        nameLabel.setLabelFor(nameField);
        nameLabel.setText(LocaleUtils.getStringForKey("Name:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        fieldPanel.add(nameLabel, gridBagConstraints);
        nameField.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        fieldPanel.add(nameField, gridBagConstraints);
        addressLabel.setLabelFor(addressField);
        addressLabel.setText(LocaleUtils.getStringForKey("Address:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        fieldPanel.add(addressLabel, gridBagConstraints);
        addressField.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        fieldPanel.add(addressField, gridBagConstraints);
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
    }

    /**
     * The OK path: it marks the dialog dismissible, stores the current text of both fields as the
     * results and closes, returning true. Because the text is read at this moment, edits made
     * while the dialog was open are what the getters return.
     */
    @Override
    public boolean isCancelable() {
        setDismissible(true);
        linkName = nameField.getText();
        linkAddress = addressField.getText();
        closeDialog();
        return true;
    }

    public void actionPerformed(final ActionEvent evt) {
        final String command = evt.getActionCommand();
    }
}
