/*
 * Shows a form for the settings of a new HTML table and turns the choices into markup and
 * attribute sets for a caller to read. Each constructor first builds every control and its layout,
 * then registers the width and height checkboxes, adds the button panel and packs the window.
 * loadTableAttributes fills the controls from existing table and cell attributes and stores the
 * style sheet. canShowSheet later reads the controls, writes html, cellHtml, tableAttributes,
 * cellAttributes, rowCount and columnCount, and closes the dialog. canShowSheet needs
 * loadTableAttributes to have run first, because the style sheet it uses is assigned only there.
 */
package com.dorritix.table2;

import com.dorritix.ui.ComboBase;
import com.dorritix.ui.SelectOnFocusSpinner;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.editor.html.CssLength;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;
import resources.Messages;

/**
 * TableDialog provides a GUI for creating a new table.
 */
public class TableDialog extends SheetDialog implements ActionListener {

    /**
     * Assigned only in loadTableAttributes and used by canShowSheet to add CSS border attributes
     * to both attribute sets.
     */
    private StyleSheet styleSheet;

    /**
     * Complete table markup built by canShowSheet: one opening table tag, then the number of rows
     * in tr elements, each holding the number of columns copies of cellHtml.
     */
    public String html;
    /**
     * Markup for one empty cell, built by canShowSheet and repeated for every cell in html.
     */
    public String cellHtml;
    /**
     * Receives table attributes each time canShowSheet runs; keys are added or replaced but never
     * removed, so an align, width or height stored by an earlier call stays when that option is
     * later turned off.
     */
    public SimpleAttributeSet tableAttributes = new SimpleAttributeSet();
    /**
     * Receives the cell border width and style from canShowSheet; like tableAttributes, it
     * persists across calls.
     */
    public SimpleAttributeSet cellAttributes = new SimpleAttributeSet();

    /**
     * Copied from the rows and columns spinners at the end of canShowSheet.
     */
    public int rowCount;
    public int columnCount;

    // Resource Bundle
    private final ResourceBundle localeBundle = Messages.instance.getBundle("Resources/MainPackage/LocaleInfo");

    /**
     * The form controls below are all created and given their models in updateDecoration, before
     * any other method touches them.
     */
    private JComboBox alignmentBox;
    private JLabel alignmentLabel;
    private JLabel borderSizeLabel;
    private JSpinner borderSizeSpinner;
    private JLabel cellPaddingLabel;
    private JSpinner cellPaddingSpinner;
    private JLabel cellSpacingLabel;
    private JSpinner cellSpacingSpinner;
    private JLabel cellBorderLabel;
    private JSpinner cellBorderSpinner;
    private JLabel columnsLabel;
    private JSpinner columnsSpinner;
    private JSpinner heightSpinner;
    private JCheckBox setHeightBox;
    private JPanel formPanel;
    private JCheckBox setWidthBox;
    private JLabel rowsLabel;
    private JSpinner rowsSpinner;
    private JSpinner widthSpinner;
    private JComboBox widthUnitBox;

    /**
     * updateDecoration must run before setupDialog, because setupDialog attaches listeners to
     * checkboxes that updateDecoration creates.
     */
    public TableDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        updateDecoration();
        setupDialog();
    }

    /**
     * Same construction order as the Dialog-owned constructor, for a Frame owner.
     */
    public TableDialog(Frame parent, boolean modal) {
        super(parent, modal);
        updateDecoration();
        setupDialog();
    }

    /**
     * Both checkboxes report to actionPerformed, so toggling either one re-runs init. The button
     * panel goes to the south of the content pane, below the form panel that updateDecoration put
     * in the center, and pack then sizes the window to the layout's preferred sizes before
     * centering.
     */
    private void setupDialog() {

        setWidthBox.addActionListener(this);
        setHeightBox.addActionListener(this);

        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);

        pack();
        SwingHelper.centerWindow(this, false, true);
    }

    /**
     * Copies rows and columns straight into their spinners, then reads spacing, padding, border,
     * alignment and width from tableAttrs and the cell border from cellAttrs. tableAttrs is
     * dereferenced directly, so it must not be null. An attribute that is absent leaves its
     * control as it was, with the one exception of the cell border described below, and init runs
     * last so the enabled state matches the width checkbox just set.
     */
    public void loadTableAttributes(final StyleSheet styleSheet, final AttributeSet tableAttrs, final int rows, final int cols, final AttributeSet cellAttrs, final boolean textAlign) {

        this.styleSheet = styleSheet;

        // Rows
        rowsSpinner.setValue(rows);

        // Columns
        columnsSpinner.setValue(cols);

        // Cell Spacing
        Object cellSpacing = tableAttrs.getAttribute(HTML.Attribute.CELLSPACING);
        // The attribute value is turned to text before parsing; when the attribute is absent the
        // spinner keeps its current value, which is 0 for a new dialog.
        if (cellSpacing != null) {
            cellSpacingSpinner.setValue(NumberUtils.parseInt(cellSpacing.toString(), 0));
        }

        // Cell Padding
        Object cellPadding = tableAttrs.getAttribute(HTML.Attribute.CELLPADDING);
        // When absent, the padding spinner keeps its current value, 2 for a new dialog.
        if (cellPadding != null) {
            cellPaddingSpinner.setValue(NumberUtils.parseInt(cellPadding.toString(), 0));
        }

        // Border
        CssLength border = CssLength.get(tableAttrs, CSS.Attribute.BORDER_WIDTH);
        // A fractional border width is truncated by the cast, so 1.5 becomes 1.
        if (border != null) {
            borderSizeSpinner.setValue((int) border.getValue());
        }

        // Cell Border
        CssLength cellBorder = CssLength.get(cellAttrs, CSS.Attribute.BORDER_WIDTH);
        // When the cells carry no border width, textAlign decides the outcome: false forces the
        // spinner to 0, while true leaves it at its current value, 1 for a new dialog.
        if (cellBorder != null) {
            cellBorderSpinner.setValue((int) cellBorder.getValue());
        } else {
            if (!textAlign) {
                cellBorderSpinner.setValue(0);
            }
        }

        // Alignment
        Object align = tableAttrs.getAttribute(HTML.Attribute.ALIGN);

        // Only left, center and right are matched, all three by exact, case-sensitive comparison;
        // any other value such as "justify" or "Center" leaves the current choice, "None" for a
        // new dialog.
        if (align != null) {
            String selectedItem = align.toString();
            if (selectedItem.equals("left")) {
                alignmentBox.setSelectedItem(selectedItem);
            } else if (selectedItem.equals("center")) {
                alignmentBox.setSelectedItem(selectedItem);
            } else if (selectedItem.equals("right")) {
                alignmentBox.setSelectedItem(selectedItem);
            }
        }

        // Width
        Object width = tableAttrs.getAttribute(HTML.Attribute.WIDTH);
        // The width checkbox follows only whether a width attribute exists, whatever its value.
        setWidthBox.setSelected(width != null);

        // Width Units
        if (width != null && width.toString().contains("%")) {
            widthUnitBox.setSelectedIndex(1);
        }

        // Width Value
        if (width != null) {
            // Percent signs are stripped before parsing, so "50%" gives 50 and "200" gives 200.
            widthSpinner.setValue(NumberUtils.parseInt(width.toString().replace("%", ""), 0));
        }

        // Update enabled state
        init();
    }

    /**
     * The width spinner and unit box follow the width checkbox, and the height spinner follows the
     * height checkbox; this runs after loading attributes and on every checkbox toggle.
     */
    private void init() {
        widthSpinner.setEnabled(setWidthBox.isSelected());
        widthUnitBox.setEnabled(setWidthBox.isSelected());
        heightSpinner.setEnabled(setHeightBox.isSelected());
    }


    /**
     * Creates every control, sets its text or model, lays them out and adds the form panel to the
     * center of the content pane. Rows and columns allow 1 to 50, starting at 1. Width allows 1 to
     * 2000, starting at 200, and height allows the same range, starting at 100. Padding starts at
     * 2, border at 1, spacing at 0 and cell border at 1, each with a minimum of 0 and no maximum.
     * Alignment "None" sits at index 0 and Pixels at index 0, ahead of Percent, and
     * loadTableAttributes and canShowSheet rely on these positions.
     */
    private void updateDecoration() {

        formPanel = new JPanel();
        rowsLabel = new JLabel();
        rowsSpinner = new SelectOnFocusSpinner();
        widthSpinner = new SelectOnFocusSpinner();
        widthUnitBox = new ComboBase();
        columnsLabel = new JLabel();
        columnsSpinner = new SelectOnFocusSpinner();
        heightSpinner = new SelectOnFocusSpinner();
        cellPaddingLabel = new JLabel();
        cellPaddingSpinner = new SelectOnFocusSpinner();
        borderSizeLabel = new JLabel();
        borderSizeSpinner = new SelectOnFocusSpinner();
        cellSpacingLabel = new JLabel();
        cellSpacingSpinner = new SelectOnFocusSpinner();
        alignmentLabel = new JLabel();
        alignmentBox = new ComboBase();
        setWidthBox = new JCheckBox();
        setHeightBox = new JCheckBox();
        cellBorderLabel = new JLabel();
        cellBorderSpinner = new SelectOnFocusSpinner();

        // The title goes through LocaleUtils, while the label and checkbox texts below are fixed
        // English strings.
        setTitle(LocaleUtils.translate("Table"));

        // Form Panel
        formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Rows Label
        rowsLabel.setText("Rows:");

        // Rows Spinner
        rowsSpinner.setModel(new SpinnerNumberModel(1, 1, 50, 1));

        // Width Spinner
        widthSpinner.setModel(new SpinnerNumberModel(200, 1, 2000, 1));

        // Width Unit Box
        widthUnitBox.setModel(new DefaultComboBoxModel<>(new String[]{"Pixels", "Percent"}));

        // Columns Label
        columnsLabel.setText("Columns:");

        // Columns Spinner
        columnsSpinner.setModel(new SpinnerNumberModel(1, 1, 50, 1));

        // Height Spinner
        heightSpinner.setModel(new SpinnerNumberModel(100, 1, 2000, 1));

        // CellPadding Label
        cellPaddingLabel.setText("Cell Padding:");

        // CellPadding Spinner
        cellPaddingSpinner.setModel(new SpinnerNumberModel(2, 0, null, 1));

        // Border Label
        borderSizeLabel.setText("Border Size:");

        // Border Spinner
        borderSizeSpinner.setModel(new SpinnerNumberModel(1, 0, null, 1));

        // CellSpacing Label
        cellSpacingLabel.setText("Cell Spacing:");

        // CellSpacing Spinner
        cellSpacingSpinner.setModel(new SpinnerNumberModel(0, 0, null, 1));

        // Alignment Label
        alignmentLabel.setText("Alignment:");

        // Alignment Box
        alignmentBox.setModel(new DefaultComboBoxModel<>(new String[]{"None", "left", "center", "right"}));

        // SetWidth CheckBox
        setWidthBox.setText("Set Width:");

        // SetHeight Checkbox
        setHeightBox.setText("Set Height:");

        // CellBorder Label
        cellBorderLabel.setText("Cell Border Size:");

        // CellBorder Spinner
        cellBorderSpinner.setModel(new SpinnerNumberModel(1, 0, null, 1));

        // The layout is built on formPanel itself, so the components added to the groups become
        // its children.
        GroupLayout layout = new GroupLayout(formPanel);
        formPanel.setLayout(layout);
        // Horizontally, there are two label-and-control column pairs separated by a gap of 70 that
        // can grow without limit. The left pair holds rows, columns, border and alignment, and the
        // right pair holds the width and height checkboxes with padding and spacing. The unit box
        // sits at the far right, and the cell border row spans below on its own.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(borderSizeLabel)
                                                        .addComponent(rowsLabel)
                                                        .addComponent(columnsLabel)
                                                        .addComponent(alignmentLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(alignmentBox, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(1, 1, 1)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(borderSizeSpinner, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(rowsSpinner, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(columnsSpinner, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(cellSpacingLabel)
                                                        .addComponent(cellPaddingLabel)
                                                        .addComponent(setHeightBox)
                                                        .addComponent(setWidthBox))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(widthSpinner, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(heightSpinner, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(cellPaddingSpinner, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(cellSpacingSpinner, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(widthUnitBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(cellBorderLabel)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(cellBorderSpinner, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // Vertically, there are five baseline-aligned rows, then a gap starting at 43 that can
        // grow to push the cell border row toward the bottom, followed by a fixed 25-pixel bottom
        // margin.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(rowsLabel)
                                        .addComponent(rowsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(widthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(widthUnitBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(setWidthBox))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(columnsLabel)
                                        .addComponent(columnsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(heightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(setHeightBox))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cellPaddingLabel)
                                        .addComponent(cellPaddingSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(borderSizeLabel)
                                        .addComponent(borderSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cellSpacingLabel)
                                        .addComponent(cellSpacingSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(alignmentLabel)
                                        .addComponent(alignmentBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 43, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cellBorderLabel)
                                        .addComponent(cellBorderSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(25, 25, 25))
        );

        // The form takes the center of the content pane; setupDialog later places the button panel
        // in the south.
        getContentPane().add(formPanel, BorderLayout.CENTER);
    }


    /**
     * Reads every control, builds cellHtml and html, adds matching entries to tableAttributes and
     * cellAttributes, records the row and column counts, closes the dialog and always returns
     * true. The int casts rely on the spinner models holding Integer values, which holds because
     * every model was built from int arguments.
     */
    @Override
    public boolean canShowSheet() {

        int rows = (int) rowsSpinner.getValue();
        int cols = (int) columnsSpinner.getValue();
        int borderSize = (int) borderSizeSpinner.getValue();
        int width = (int) widthSpinner.getValue();
        int height = (int) heightSpinner.getValue();
        int cellPadding = (int) cellPaddingSpinner.getValue();
        int cellSpacing = (int) cellSpacingSpinner.getValue();
        String align = (String) alignmentBox.getSelectedItem();
        int widthStyle = widthUnitBox.getSelectedIndex();
        int cellBorderSize = (int) cellBorderSpinner.getValue();


        // A cell border of 2 gives "<td style='border: 2px'></td>"; a cell border of 0 gives a
        // plain "<td></td>" with no style at all.
        StringBuilder cellStyle = new StringBuilder();
        if (cellBorderSize > 0) {
            cellStyle.append("<td").append(" style='border: ").append(cellBorderSize).append("px'>");
        } else {
            cellStyle.append("<td>");
        }

        cellStyle.append("</td>");
        cellHtml = cellStyle.toString();

        // With center alignment, width 50 in Percent, height off, padding 2, spacing 0 and border
        // 1, the opening tag becomes <table class='uvcDefTable' align='center' border='0'
        // width='50%' cellpadding='2' cellspacing='0' style='border: 1px; border-collapse:
        // collapse' >.
        StringBuilder buff = new StringBuilder("<table class='uvcDefTable' ");
        // "None" is compared case-insensitively, and when it matches no align attribute is
        // written.
        if (!"None".equalsIgnoreCase(align)) {
            buff.append("align='").append(align).append("' ");
        }
        // The border attribute is always 0; the chosen border size goes only into the inline style
        // further on.
        buff.append("border='0'");
        if (setWidthBox.isSelected()) {
            buff.append(" width='").append(width);
            if (widthStyle == 1) {
                buff.append("%");
            }
            buff.append('\'');
        }
        if (setHeightBox.isSelected()) {
            buff.append(" height='").append(height).append('\'');
        }
        buff.append(" cellpadding='").append(cellPadding).append('\'');
        buff.append(" cellspacing='").append(cellSpacing).append('\'');
        buff.append(" style='border: ").append(borderSize).append("px");
        // Spacing of zero adds border-collapse, so neighbouring cell borders merge into one line;
        // any spacing above zero leaves it out.
        if (cellSpacing == 0) {
            buff.append("; border-collapse: collapse");
        }
        buff.append("' >");
        // Three rows by four columns produce three tr elements, each holding four copies of
        // cellHtml, for twelve cells in total.
        for (int r = 0; r < rows; r++) {
            buff.append("<tr>");
            for (int c = 0; c < cols; c++) {
                buff.append(cellHtml);
            }
            buff.append("</tr>");
        }
        buff.append("</table>");
        html = buff.toString();

        // Apply attributes.
        tableAttributes.addAttribute(HTML.Attribute.CELLSPACING, Integer.toString(cellSpacing));
        // Mirrors the markup's border='0', so the real border width lives only in the CSS
        // attribute added next.
        tableAttributes.addAttribute(HTML.Attribute.BORDER, "0");
        tableAttributes.addAttribute(HTML.Attribute.CELLPADDING, Integer.toString(cellPadding));


        // This is where the style sheet from loadTableAttributes is required. The border value is
        // a pixel string such as "1px", matching the inline style in html.
        styleSheet.addCSSAttribute(tableAttributes, CSS.Attribute.BORDER_WIDTH, Integer.toString(borderSize) + "px");
        // The border style is always solid. The border-collapse choice is made only in the markup
        // above, where zero spacing means collapse.
        styleSheet.addCSSAttribute(tableAttributes, CSS.Attribute.BORDER_STYLE, "solid");

        // Uses the same conditions as the markup, so align, width and height in the attribute set
        // agree with html; for example, width 50 in Percent is stored as "50%".
        if (!"None".equalsIgnoreCase(align)) {
            tableAttributes.addAttribute(HTML.Attribute.ALIGN, align);
        }
        if (setWidthBox.isSelected()) {
            tableAttributes.addAttribute(HTML.Attribute.WIDTH, widthStyle == 1 ? Integer.toString(width) + '%' : Integer.toString(width));
        }
        if (setHeightBox.isSelected()) {
            tableAttributes.addAttribute(HTML.Attribute.HEIGHT, Integer.toString(height));
        }

        // Unlike cellHtml, which drops the style when the cell border is 0, the cell attributes
        // always receive a border width, "0px" in that case, along with a solid style.
        styleSheet.addCSSAttribute(cellAttributes, CSS.Attribute.BORDER_WIDTH, Integer.toString(cellBorderSize) + "px");
        styleSheet.addCSSAttribute(cellAttributes, CSS.Attribute.BORDER_STYLE, "solid");

        // Set Rows and Columns
        rowCount = rows;
        // The caller reads these counts together with html and the attribute sets after the dialog
        // closes.
        columnCount = cols;

        // The dialog is closed only after every output field has been written, so a caller reading
        // them afterwards sees complete values.
        setCancelable(true);
        close();
        return true;
    }

    /**
     * Only the two checkboxes register this listener, and each toggle recomputes which width and
     * height controls are enabled.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        init();
    }

}
