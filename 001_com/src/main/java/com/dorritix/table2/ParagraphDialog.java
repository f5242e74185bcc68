/*
 * Builds a modal paragraph-formatting dialog that edits line spacing, space above and below, and
 * first, left and right indents. It also draws a live sample of these values. The caller passes a
 * style set to loadAttributes, which copies it and fills the text fields from it, and later calls
 * getAttributes to write the parsed field values back into that copy. A flag set by loadAttributes
 * decides whether values go through StyleConstants or through CSS margin attributes.
 * SpacingPreview reads the package-private text fields directly and is repainted whenever a field
 * loses focus.
 */
package com.dorritix.table2;

import resources.BundleRegistry;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.text.html.CSS;

public class ParagraphDialog extends com.dorritix.ui.SheetDialog implements ActionListener, FocusListener
{
    /**
     * Created in init after buildComponents, because it reads the text fields on every paint.
     */
    private SpacingPreview preview;
    /**
     * Working copy of the caller's attributes; it is null until loadAttributes runs, and
     * getAttributes returns null in that state.
     */
    private javax.swing.text.MutableAttributeSet attributes;
    private final java.util.ResourceBundle bundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo"); // NOI18N
    private static final String TOGGLE_BUTTON_ACTION = "ToggleButtonAction";

    /**
     * When true, the four margin fields map to CSS margin keys, and the line-spacing and
     * first-indent rows are hidden because they have no CSS counterpart here.
     */
    private boolean cssMode;

    private javax.swing.JLabel firstIndentLabel;
    /**
     * The text fields are package-private rather than private because
     * SpacingPreview.paintComponent reads their text directly.
     */
    javax.swing.JTextField firstIndentField;
    private javax.swing.JLabel spaceAboveLabel;
    private javax.swing.JLabel spaceBelowLabel;
    private javax.swing.JLabel leftIndentLabel;
    private javax.swing.JLabel rightIndentLabel;
    javax.swing.JTextField leftIndentField;
    private javax.swing.JLabel lineSpacingLabel;
    javax.swing.JTextField lineSpacingField;
    private javax.swing.JPanel spacingPanel;
    private javax.swing.JPanel indentPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel previewPanel;
    javax.swing.JTextField rightIndentField;
    javax.swing.JTextField spaceAboveField;
    javax.swing.JTextField spaceBelowField;

    /**
     * buildComponents must run before init, since init attaches listeners to the fields and adds
     * the preview into previewPanel, which buildComponents creates.
     */
    public ParagraphDialog(java.awt.Dialog owner, boolean cancelable)
    {
        super(owner, cancelable);
        buildComponents();
        init();
    }

    public ParagraphDialog(java.awt.Frame owner, boolean cancelable)
    {
        super(owner, cancelable);
        buildComponents();
        init();
    }

    private void init()
    {
        // Passing this gives the preview its access to the text fields it paints from.
        preview = new SpacingPreview(this);

        previewPanel.add(preview, BorderLayout.CENTER);

        // mainPanel takes CENTER in buildComponents, so the button row goes below it in SOUTH.
        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);

        // The preview updates after the user leaves a field, not on each keystroke, because only
        // focus loss triggers a repaint.
        lineSpacingField.addFocusListener(this);
        spaceAboveField.addFocusListener(this);
        spaceBelowField.addFocusListener(this);
        firstIndentField.addFocusListener(this);
        leftIndentField.addFocusListener(this);
        rightIndentField.addFocusListener(this);

        // Packing after every component is added sizes the window to include the button row, and
        // centering afterwards uses that final size.
        pack();

        com.dorritix.ui.SwingHelper.centerWindow(this, false, true);
    }

    /**
     * Must be called before getAttributes returns anything, and it should be called before the
     * dialog is shown so the fields hold real values.
     */
    public void loadAttributes(javax.swing.text.AttributeSet attr, boolean css)
    {
        cssMode = css;

        // SimpleAttributeSet's copy constructor gives the dialog its own set, so edits made in
        // getAttributes do not reach the caller's set until the caller uses the result.
        attributes = new javax.swing.text.SimpleAttributeSet(attr);
        // Dropping the name attribute means the set handed back from getAttributes carries only
        // formatting values.
        attributes.removeAttribute(javax.swing.text.StyleConstants.NameAttribute);

        if (!cssMode)
        {
            // Float.toString writes values such as 12.0 into the fields; StyleConstants getters
            // supply their own defaults when a key is absent.
            lineSpacingField.setText(Float.toString(javax.swing.text.StyleConstants.getLineSpacing(attr)));
            firstIndentField.setText(Float.toString(javax.swing.text.StyleConstants.getFirstLineIndent(attr)));
            spaceAboveField.setText(Float.toString(javax.swing.text.StyleConstants.getSpaceAbove(attr)));
            spaceBelowField.setText(Float.toString(javax.swing.text.StyleConstants.getSpaceBelow(attr)));
            leftIndentField.setText(Float.toString(javax.swing.text.StyleConstants.getLeftIndent(attr)));
            rightIndentField.setText(Float.toString(javax.swing.text.StyleConstants.getRightIndent(attr)));
        }
        else
        {
            // Hidden rows keep whatever text they had, and the preview still parses them, so in
            // CSS mode they usually show 0 from the empty field.
            lineSpacingLabel.setVisible(false);
            lineSpacingField.setVisible(false);
            firstIndentLabel.setVisible(false);
            firstIndentField.setVisible(false);

            // Each CSS margin is read through getFloatAttribute, so a missing key shows as 0.0.
            spaceAboveField.setText(Float.toString(getFloatAttribute(attr,CSS.Attribute.MARGIN_TOP)));
            spaceBelowField.setText(Float.toString(getFloatAttribute(attr,CSS.Attribute.MARGIN_BOTTOM)));
            leftIndentField.setText(Float.toString(getFloatAttribute(attr,CSS.Attribute.MARGIN_LEFT)));
            rightIndentField.setText(Float.toString(getFloatAttribute(attr,CSS.Attribute.MARGIN_RIGHT)));
        }

        // Repaints the preview so it reflects the freshly loaded values straight away.
        updateDecoration();
    }

    /**
     * Returns 0 when the key is absent; otherwise it parses the value's toString form, with 0f
     * passed as the default when parsing gives nothing usable.
     */
    private static float getFloatAttribute(javax.swing.text.AttributeSet attr, Object key)
    {
        Object o = attr.getAttribute(key);
        if (o == null)
            return 0f;
        else
            return com.dorritix.utils.NumberUtils.toFloat(o.toString(),0f);
    }

    /**
     * Parses each visible field and stores it back into the same working copy, so repeated calls
     * overwrite earlier results and always return the same object.
     */
    public javax.swing.text.AttributeSet getAttributes()
    {
        if (attributes == null)
            return null;

        // Line spacing and first-line indent are written only outside CSS mode, matching the rows
        // that loadAttributes hides.
        if (!cssMode)
        {
            float lineSpacing = com.dorritix.utils.NumberUtils.toFloat(lineSpacingField.getText(),0f);
            javax.swing.text.StyleConstants.setLineSpacing(attributes, lineSpacing);

            float firstLineIndent = com.dorritix.utils.NumberUtils.toFloat(firstIndentField.getText(),0f);
            javax.swing.text.StyleConstants.setFirstLineIndent(attributes, firstLineIndent);
        }

        // Every margin follows the same pattern: parse with a 0 default, then store it as a float
        // through StyleConstants or as a string under a CSS key. For example, typing 12 gives the
        // CSS value 12.0.
        float spaceAbove = com.dorritix.utils.NumberUtils.toFloat(spaceAboveField.getText(),0f);
        if (!cssMode)
            javax.swing.text.StyleConstants.setSpaceAbove(attributes, spaceAbove);
        else
            attributes.addAttribute(CSS.Attribute.MARGIN_TOP,Float.toString(spaceAbove));

        float spaceBelow = com.dorritix.utils.NumberUtils.toFloat(spaceBelowField.getText(),0f);
        if (!cssMode)
            javax.swing.text.StyleConstants.setSpaceBelow(attributes, spaceBelow);
        else
            attributes.addAttribute(CSS.Attribute.MARGIN_BOTTOM,Float.toString(spaceBelow));

        float leftIndent = com.dorritix.utils.NumberUtils.toFloat(leftIndentField.getText(),0f);
        if (!cssMode)
            javax.swing.text.StyleConstants.setLeftIndent(attributes, leftIndent);
        else
            attributes.addAttribute(CSS.Attribute.MARGIN_LEFT,Float.toString(leftIndent));

        float rightIndent = com.dorritix.utils.NumberUtils.toFloat(rightIndentField.getText(),0f);
        if (!cssMode)
            javax.swing.text.StyleConstants.setRightIndent(attributes, rightIndent);
        else
            attributes.addAttribute(CSS.Attribute.MARGIN_RIGHT,Float.toString(rightIndent));

        // The caller receives the dialog's working set itself rather than a fresh copy.
        return attributes;
    }

    private void updateDecoration()
    {
        preview.repaint();
    }

    /**
     * The event is not used; a toggle only triggers a repaint of the preview.
     */
    private void handleToggle(ActionEvent e)
    {
        updateDecoration();
    }

    @Override
    public boolean canShowSheet() { setCancelable(true); close(); return true; }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        // Only the toggle command is acted on; any other action command reaching this listener is
        // ignored.
        if (cmd.equals(TOGGLE_BUTTON_ACTION))
            handleToggle(e);
    }

    @Override
    public void focusGained(java.awt.event.FocusEvent e) {}

    /**
     * Repainting on focus loss keeps the preview in step with the field the user just left.
     */
    @Override
    public void focusLost(java.awt.event.FocusEvent e) { updateDecoration(); }

    /**
     * Creates the three titled panels, uses their default flow layout to arrange label and field
     * pairs, and places the panels on a GridBagLayout inside mainPanel.
     */
    private void buildComponents() {

        mainPanel = new javax.swing.JPanel();
        spacingPanel = new javax.swing.JPanel();
        lineSpacingLabel = new javax.swing.JLabel();
        lineSpacingField = new javax.swing.JTextField();
        spaceAboveLabel = new javax.swing.JLabel();
        spaceAboveField = new javax.swing.JTextField();
        spaceBelowLabel = new javax.swing.JLabel();
        spaceBelowField = new javax.swing.JTextField();
        indentPanel = new javax.swing.JPanel();
        firstIndentLabel = new javax.swing.JLabel();
        firstIndentField = new javax.swing.JTextField();
        leftIndentLabel = new javax.swing.JLabel();
        leftIndentField = new javax.swing.JTextField();
        rightIndentLabel = new javax.swing.JLabel();
        rightIndentField = new javax.swing.JTextField();
        previewPanel = new javax.swing.JPanel();

        setTitle(bundle.getString("Spacing")); // NOI18N

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        // The fixed 250 by 120 size, together with 90-pixel labels and 10-column fields, makes the
        // flow layout wrap each label and field pair onto its own row.
        spacingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("Spacing"))); // NOI18N
        spacingPanel.setMinimumSize(new java.awt.Dimension(250, 120));
        spacingPanel.setPreferredSize(new java.awt.Dimension(250, 120));

        lineSpacingLabel.setLabelFor(lineSpacingField);
        lineSpacingLabel.setText(bundle.getString("Line_spacing")); // NOI18N
        lineSpacingLabel.setPreferredSize(new java.awt.Dimension(90, 25));
        spacingPanel.add(lineSpacingLabel);

        lineSpacingField.setColumns(10);
        spacingPanel.add(lineSpacingField);

        spaceAboveLabel.setLabelFor(spaceAboveField);
        spaceAboveLabel.setText(bundle.getString("Space_above")); // NOI18N
        spaceAboveLabel.setPreferredSize(new java.awt.Dimension(90, 25));
        spacingPanel.add(spaceAboveLabel);

        spaceAboveField.setColumns(10);
        spacingPanel.add(spaceAboveField);

        spaceBelowLabel.setLabelFor(spaceBelowField);
        spaceBelowLabel.setText(bundle.getString("Space_below")); // NOI18N
        spaceBelowLabel.setPreferredSize(new java.awt.Dimension(90, 25));
        spacingPanel.add(spaceBelowLabel);

        spaceBelowField.setColumns(10);
        spacingPanel.add(spaceBelowField);

        // The spacing panel sits in row 1 spanning columns 0 and 1, and the indent panel sits in
        // column 2 of the same row.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        mainPanel.add(spacingPanel, gridBagConstraints);

        indentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("Indent"))); // NOI18N
        indentPanel.setMinimumSize(new java.awt.Dimension(250, 120));
        indentPanel.setPreferredSize(new java.awt.Dimension(250, 120));

        firstIndentLabel.setLabelFor(firstIndentField);
        firstIndentLabel.setText(bundle.getString("First_indent")); // NOI18N
        firstIndentLabel.setPreferredSize(new java.awt.Dimension(90, 25));
        indentPanel.add(firstIndentLabel);

        firstIndentField.setColumns(10);
        indentPanel.add(firstIndentField);

        leftIndentLabel.setLabelFor(leftIndentField);
        leftIndentLabel.setText(bundle.getString("Left_indent")); // NOI18N
        leftIndentLabel.setPreferredSize(new java.awt.Dimension(90, 25));
        indentPanel.add(leftIndentLabel);

        leftIndentField.setColumns(10);
        indentPanel.add(leftIndentField);

        rightIndentLabel.setLabelFor(rightIndentField);
        rightIndentLabel.setText(bundle.getString("Right_indent")); // NOI18N
        rightIndentLabel.setPreferredSize(new java.awt.Dimension(90, 25));
        indentPanel.add(rightIndentLabel);

        rightIndentField.setColumns(10);
        indentPanel.add(rightIndentField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        mainPanel.add(indentPanel, gridBagConstraints);

        previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("Preview"))); // NOI18N
        previewPanel.setMinimumSize(new java.awt.Dimension(505, 100));
        previewPanel.setPreferredSize(new java.awt.Dimension(505, 100));
        // A BorderLayout lets the preview added at CENTER in init fill the titled area.
        previewPanel.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The preview spans the full row beneath both panels.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        mainPanel.add(previewPanel, gridBagConstraints);

        // mainPanel occupies CENTER so that init can put the button row in SOUTH.
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

    }

}
