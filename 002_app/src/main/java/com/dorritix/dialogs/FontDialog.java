/*
 * Swing dialog for choosing a font family, one of seven listed sizes, and bold, italic, underline,
 * strikethrough, subscript and superscript effects. Construction first builds and lays out the
 * components, then fills the family list from the local graphics environment, preselects the
 * caller's font and wires up the check boxes. The result lives in currentFont. Callers read it
 * through getSelectedFont, or copy it together with the effect boxes into a text attribute set
 * through writeAttributes; applyAttributes loads the effect boxes from existing attributes. The
 * package-private listener classes reach the private selection handlers through the static
 * dispatch methods.
 */
package com.dorritix.dialogs;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.StyleSheet;

/**
 * Font picker. Any change to the family list, the size list or a check box rebuilds currentFont
 * and the preview through updatePreview.
 */
public class FontDialog extends CancelableDialog implements ActionListener {

    /**
     * Size choices shown in the size list. Entry i pairs with style sheet size index i + 1 in
     * findSizeIndex and updatePreview.
     */
    public final static String[] sizeOptions = { "8", "10", "12", "14", "18",
    "24", "36" };

    /**
     * Result of the dialog: the font passed in, then the last font built by updatePreview. Its
     * size is capped at maxFontSize and is never scaled by the style sheet. It stays null when no
     * font was passed and no rebuild has completed.
     */
    private Font currentFont;

    /**
     * Upper bound for the point size in currentFont. A bound of zero or less makes updatePreview
     * return before changing anything, because the capped size is then not positive.
     */
    private int maxFontSize;

    /**
     * Optional. When set, list entry i maps to the style sheet's size index i + 1, both when
     * finding the initial selection and when scaling the preview font.
     */
    private StyleSheet styleSheet;

    private JPanel contentPanel;

    private JPanel fontPanel;

    private JLabel nameLabel;

    private JScrollPane familyScroll;

    private JList familyList;

    private JLabel sizeLabel;

    private JScrollPane sizeScroll;

    private JList sizeList;

    private JPanel effectsPanel;

    private JCheckBox boldBox;

    private JCheckBox italicBox;

    private JCheckBox underlineBox;

    private JCheckBox strikeBox;

    private JCheckBox subscriptBox;

    private JCheckBox superscriptBox;

    private JPanel previewPanel;

    private JLabel previewLabel;

    public FontDialog(final Dialog owner, final boolean isModal,
            final Font font, final StyleSheet styleSheet,
            final int maxFontSize) {
        // Components must exist before initValues runs, because it sets their borders, fills the
        // lists and selects entries.
        super(owner, isModal);
        updateWindowDecorations();
        initValues(font, styleSheet, maxFontSize);
    }

    public FontDialog(final Frame owner, final boolean isModal,
            final Font font, final StyleSheet styleSheet,
            final int maxFontSize) {
        super(owner, isModal);
        updateWindowDecorations();
        initValues(font, styleSheet, maxFontSize);
    }

    private void initValues(final Font font, final StyleSheet styleSheet,
            final int maxFontSize) {
        effectsPanel.setBorder(new CompoundBorder(new TitledBorder(
                LocaleUtils.getStringForKey("Effects")), BorderFactory
                .createEmptyBorder(10, 15, 5, 0)));
        previewPanel.setBorder(new CompoundBorder(new TitledBorder(
                LocaleUtils.getStringForKey("Preview")), BorderFactory
                .createEmptyBorder(0, 5, 5, 5)));
        // These fields are assigned before the list selections below. Selecting an entry fires the
        // list listeners, which run updatePreview, and updatePreview reads maxFontSize and styleSheet.
        currentFont = font;
        this.maxFontSize = maxFontSize;
        this.styleSheet = styleSheet;
        // Family names come from the fonts installed on this machine, so a passed font whose name
        // is not among them leaves the family list unselected.
        final GraphicsEnvironment ge = GraphicsEnvironment
        .getLocalGraphicsEnvironment();
        familyList.setListData(ge.getAvailableFontFamilyNames());
        sizeList.setListData(sizeOptions);
        if (font != null) {
            // Bold and italic are set before the list selections because each selection that
            // changes a list fires updatePreview, which builds the style from these boxes. The
            // family selection fires first, while no size is selected yet, so that rebuild uses 12
            // points; the size selection then rebuilds again with the matched size.
            boldBox.setSelected(font.isBold());
            italicBox.setSelected(font.isItalic());
            familyList.setSelectedValue(font.getName(), false);
            // findSizeIndex rounds down to a listed size, and a size below the smallest entry
            // picks entry 0. For a font larger than every entry it returns -1, which leaves the
            // size list without a selection.
            sizeList.setSelectedIndex(findSizeIndex(font.getSize(), styleSheet));
        }
        boldBox.addActionListener(this);
        italicBox.addActionListener(this);
        underlineBox.addActionListener(this);
        strikeBox.addActionListener(this);
        subscriptBox.addActionListener(this);
        superscriptBox.addActionListener(this);
        // These boxes are hidden but still read by updatePreview and writeAttributes, so their state
        // set by applyAttributes still counts.
        strikeBox.setVisible(false);
        subscriptBox.setVisible(false);
        superscriptBox.setVisible(false);
        getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
        LafHelper.positionWindow(this, true, true);
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static String[] getSizeOptions() {
        return sizeOptions;
    }

    /**
     * Maps a point size to a list index by rounding down to the nearest listed size. Each entry's
     * size comes from the style sheet's index i + 1 when a style sheet is given, else from parsing
     * sizeOptions. With no style sheet, 13 stops at i = 3 (14 > 13) and steps back to 2 ("12"); 12
     * matches index 2 exactly; 5 gives 0 because the first entry cannot step back; 40 exceeds
     * every entry and gives -1. An entry whose lookup throws is skipped.
     */
    public static int findSizeIndex(final int value, final StyleSheet style) {
        int found = -1;
        for (int i = 0; i < sizeOptions.length; i++) {
            try {
                int val = 12;
                if (style != null) {
                    val = (int) style.getPointSize(i + 1);
                } else {
                    val = Integer.parseInt(sizeOptions[i]);
                }
                if (val >= value) {
                    if (i > 0 && val > value) {
                        i--;
                    }
                    found = i;
                    break;
                }
            } catch (final Throwable e) {
            }
        }
        return found;
    }

    /**
     * Converts a list index back to points from sizeOptions alone, ignoring any style sheet. An
     * index outside 0..6, or an entry that does not parse, yields 12.
     */
    public static int getSizeValue(final int index) {
        if (index < 0 || index >= sizeOptions.length) {
            return 12;
        }
        final String spec = sizeOptions[index];
        return NumberUtils.parseIntOrDefault(spec, 12);
    }

    /**
     * Enables the four extended effect boxes only when isList is true, and only then loads them
     * from attrs and refreshes the preview. When it is false the boxes are disabled but keep their
     * previous selection, and writeAttributes still writes those states.
     */
    public void applyAttributes(final boolean isList, final AttributeSet attrs) {
        underlineBox.setEnabled(isList);
        strikeBox.setEnabled(isList);
        subscriptBox.setEnabled(isList);
        superscriptBox.setEnabled(isList);
        if (isList) {
            underlineBox.setSelected((StyleConstants.isUnderline(attrs)));
            strikeBox.setSelected((StyleConstants.isStrikeThrough(attrs)));
            subscriptBox.setSelected((StyleConstants.isSubscript(attrs)));
            superscriptBox.setSelected((StyleConstants.isSuperscript(attrs)));
            updatePreview();
        }
    }

    /**
     * Retrieves the index of the user selected font size in the UI size list.
     */
    public int getSelectedSizeIndex() {
        return sizeList.getSelectedIndex();
    }

    public Font getSelectedFont() {
        // Null when no font was passed and updatePreview has not yet run, or has only returned
        // early.
        return currentFont;
    }

    /**
     * Family, size, bold and italic come from currentFont, which holds the capped, unscaled point
     * size. currentFont must be non-null, which holds once a font was passed in or updatePreview has
     * run.
     */
    public void writeAttributes(final MutableAttributeSet attrs) {
        StyleConstants.setFontFamily(attrs, currentFont.getName());
        StyleConstants.setFontSize(attrs, currentFont.getSize());
        StyleConstants.setBold(attrs, currentFont.isBold());
        StyleConstants.setItalic(attrs, currentFont.isItalic());
        StyleConstants.setUnderline(attrs, underlineBox.isSelected());
        StyleConstants.setStrikeThrough(attrs, strikeBox.isSelected());
        StyleConstants.setSubscript(attrs, subscriptBox.isSelected());
        StyleConstants.setSuperscript(attrs, superscriptBox.isSelected());
    }

    /**
     * Creates and lays out the dialog's components.
     */
    private void updateWindowDecorations() {
        contentPanel = new JPanel();
        fontPanel = new JPanel();
        nameLabel = new JLabel();
        familyScroll = new JScrollPane();
        familyList = new JList();
        sizeLabel = new JLabel();
        sizeScroll = new JScrollPane();
        sizeList = new JList();
        effectsPanel = new JPanel();
        boldBox = new JCheckBox();
        italicBox = new JCheckBox();
        underlineBox = new JCheckBox();
        strikeBox = new JCheckBox();
        superscriptBox = new JCheckBox();
        subscriptBox = new JCheckBox();
        previewPanel = new LayoutPanel(true);
        previewLabel = new JLabel();
        GridBagConstraints gridBagConstraints = null;
        setTitle(LocaleUtils.getStringForKey("Font"));
        setResizable(false);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setPreferredSize(new Dimension(425, 430));
        contentPanel.setLayout(new BorderLayout());
        fontPanel
        .setBorder(BorderFactory.createTitledBorder(LocaleUtils.getStringForKey("Font")));
        fontPanel.setLayout(new GridBagLayout());
        nameLabel.setLabelFor(familyList);
        nameLabel.setText(LocaleUtils.getStringForKey("Name"));
        nameLabel.setPreferredSize(new Dimension(180, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        fontPanel.add(nameLabel, gridBagConstraints);
        familyScroll.setPreferredSize(new Dimension(180, 150));
        familyList.addListSelectionListener(new FontFamilyListener(this));
        familyScroll.setViewportView(familyList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 0);
        fontPanel.add(familyScroll, gridBagConstraints);
        sizeLabel.setLabelFor(sizeList);
        sizeLabel.setText(LocaleUtils.getStringForKey("Size"));
        sizeLabel.setPreferredSize(new Dimension(175, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        fontPanel.add(sizeLabel, gridBagConstraints);
        sizeScroll.setPreferredSize(new Dimension(180, 150));
        sizeList.addListSelectionListener(new FontSizeListener(this));
        sizeScroll.setViewportView(sizeList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 10, 10);
        fontPanel.add(sizeScroll, gridBagConstraints);
        contentPanel.add(fontPanel, BorderLayout.NORTH);
        // The six boxes fill the 2 by 3 grid row by row in the order added: Bold, Italic,
        // Underline, then Strikethrough, Superscript, Subscript.
        effectsPanel.setLayout(new GridLayout(2, 3));
        boldBox.setText(LocaleUtils.getStringForKey("Bold"));
        effectsPanel.add(boldBox);
        italicBox.setText(LocaleUtils.getStringForKey("Italic"));
        effectsPanel.add(italicBox);
        underlineBox.setText(LocaleUtils.getStringForKey("Underline"));
        effectsPanel.add(underlineBox);
        strikeBox.setText(LocaleUtils.getStringForKey("Strikethrough"));
        effectsPanel.add(strikeBox);
        superscriptBox.setText(LocaleUtils.getStringForKey("Superscript"));
        effectsPanel.add(superscriptBox);
        subscriptBox.setText(LocaleUtils.getStringForKey("Subscript"));
        effectsPanel.add(subscriptBox);
        contentPanel.add(effectsPanel, BorderLayout.CENTER);
        previewPanel.setPreferredSize(new Dimension(400, 85));
        previewPanel.setLayout(new BorderLayout());
        previewLabel.setBackground(Color.white);
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text; the first updatePreview replaces it with the localized "Preview"
        // string.
        previewLabel.setText("AaBbYyZz");
        previewLabel.setOpaque(true);
        previewPanel.add(previewLabel, BorderLayout.CENTER);
        contentPanel.add(previewPanel, BorderLayout.PAGE_END);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

    private void onSizeChanged(final ListSelectionEvent evt) {
        updatePreview();
    }

    private void onFamilyChanged(final ListSelectionEvent evt) {
        updatePreview();
    }

    /**
     * Rebuilds currentFont from the selected family (default "Dialog"), the selected size capped
     * at maxFontSize, and the bold and italic boxes. The size defaults to 12, also when the entry
     * does not parse. Selecting "36" with maxFontSize 24 stores a 24-point font. When a style
     * sheet is set, the preview label instead gets a font sized to the style sheet's point size
     * for the selected entry, so the preview can differ from currentFont.
     */
    protected void updatePreview() {
        String name = (String) familyList.getSelectedValue();
        if (name == null) {
            name = "Dialog";
        }
        String sizeSpec = (String) sizeList.getSelectedValue();
        if (sizeSpec == null) {
            sizeSpec = "12";
        }
        int ptSize = 12;
        final int fontSize = NumberUtils.parseIntOrDefault(sizeSpec, ptSize);
        ptSize = fontSize;
        if (ptSize > maxFontSize) {
            ptSize = maxFontSize;
        }
        if (ptSize <= 0) {
            return;
        }
        int style = 0;
        if (boldBox.isSelected()) {
            style |= Font.BOLD;
        }
        if (italicBox.isSelected()) {
            style |= Font.ITALIC;
        }
        currentFont = new Font(name, style, ptSize);
        Font font = currentFont;
        if (styleSheet != null) {
            // Take scaling into account.
            font = font.deriveFont(styleSheet.getPointSize(sizeList
                    .getSelectedIndex() + 1));
        }
        previewLabel.setFont(font);
        // The localized preview text is wrapped in one opening tag and one closing tag per
        // selected effect box, and the html wrapper makes the label render it as HTML.
        String htmlPrefix = "<html>";
        if (underlineBox.isSelected()) {
            htmlPrefix += "<u>";
        }
        if (strikeBox.isSelected()) {
            htmlPrefix += "<strike>";
        }
        if (subscriptBox.isSelected()) {
            htmlPrefix += "<sub>";
        }
        if (superscriptBox.isSelected()) {
            htmlPrefix += "<sup>";
        }
        htmlPrefix += LocaleUtils.getStringForKey("Preview");
        if (underlineBox.isSelected()) {
            htmlPrefix += "</u>";
        }
        if (strikeBox.isSelected()) {
            htmlPrefix += "</strike>";
        }
        if (subscriptBox.isSelected()) {
            htmlPrefix += "</sub>";
        }
        if (superscriptBox.isSelected()) {
            htmlPrefix += "</sup>";
        }
        htmlPrefix += "</html>";
        previewLabel.setText(htmlPrefix);
        previewLabel.repaint();
    }

    @Override
    protected void onWindowClosed() {
        // Scroll both lists so that their selected entries are visible.
        super.onWindowClosed();
        familyList.ensureIndexIsVisible(familyList.getSelectedIndex());
        sizeList.ensureIndexIsVisible(sizeList.getSelectedIndex());
    }

    /**
     * Serves as the OK handler that OkCancelPanel invokes: it marks the dialog dismissible, closes
     * it and returns true, leaving currentFont as the result.
     */
    @Override
    public boolean isCancelable() {
        setDismissible(true);
        closeDialog();
        return true;
    }

    /**
     * Registered on all six effect boxes, so each click rebuilds currentFont and the preview.
     */
    public void actionPerformed(final ActionEvent evt) {
        updatePreview();
    }

    /**
     * Static entry points let the package-private listener classes reach the private handlers. The
     * event is passed along, but the handlers do not use it.
     */
    static void dispatchFamilyChanged(final FontDialog dialog,
            final ListSelectionEvent evt) {
        dialog.onFamilyChanged(evt);
    }

    static void dispatchSizeChanged(final FontDialog dialog,
            final ListSelectionEvent evt) {
        dialog.onSizeChanged(evt);
    }
}
