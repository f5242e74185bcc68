/*
 * Text field that can pin its width: when fixedWidth is not -1, the preferred, minimum and maximum
 * sizes all share that width, so layouts can neither stretch nor shrink it, while the height still
 * comes from the superclass. setText selects the whole text unless a client property opts out, and
 * the undo helper is reinstalled whenever the document is replaced.
 */
package com.dorritix.ui;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.text.Document;

public class FixedWidthTextField extends JTextField {
    private TextEditPopup inputHelper = new TextEditPopup(this, true);
    public int fixedWidth = -1;

    public FixedWidthTextField() {
        this(-1);
    }

    public FixedWidthTextField(int fixedWidth) {
        this.setFixedWidth(fixedWidth);
    }

    @Override
    public JToolTip createToolTip() {
        CustomToolTip c = new CustomToolTip();
        c.setComponent(this);
        return c;
    }

    @Override
    public void setDocument(Document doc) {
        super.setDocument(doc);
        // Field initializers run after the JTextField constructor, which itself calls setDocument,
        // so inputHelper is still null on that first call.
        if(inputHelper != null)
            inputHelper.installUndoManager();
    }

    protected void setTextWithoutSelect(String text) {
        super.setText(text);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (getClientProperty("WebDev.disableSelectAllOnSetText") == null) {
            selectAll();
        }
    }

    public final void setFixedWidth(int width) {
        this.fixedWidth = width;
    }

    @Override
    public Dimension getMinimumSize() {
        // Example: with fixedWidth 120, the minimum, preferred and maximum widths are all 120.
        return this.fixedWidth == -1?super.getMinimumSize():this.getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return this.fixedWidth == -1?super.getMaximumSize():this.getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        if(this.fixedWidth == -1) {
            return super.getPreferredSize();
        } else {
            Dimension d = super.getPreferredSize();
            d.width = this.fixedWidth;
            return d;
        }
    }
}
