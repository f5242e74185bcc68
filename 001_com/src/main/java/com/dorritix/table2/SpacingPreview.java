/*
 * Draws a small mock paragraph whose layout follows the numbers currently typed in a
 * ParagraphDialog. Each paint parses the owner's six text fields and scales them by 0.25 into
 * pixels. It then draws a light-gray line above, a block of gray body lines, and a light-gray line
 * below. Words are random prefixes of a sample string, but the generator is reseeded on each
 * paint, so the same picture appears every time.
 */
package com.dorritix.table2;

/**
 * Preview panel drawing sample lines with the dialog's spacing and indent values.
 */
class SpacingPreview extends javax.swing.JPanel
{
    protected java.awt.Font font = new java.awt.Font("Monospace", 0, 6);
    protected String sampleText = "abcdefghjklm";
    /**
     * Both scales turn dialog units into preview pixels, so a left indent of 40 moves lines by 10
     * pixels.
     */
    protected float indentScale = 0.25f;
    protected float spacingScale = 0.25f;
    protected java.util.Random random = new java.util.Random();

    /**
     * The dialog whose package-private text fields are read on every paint.
     */
    final ParagraphDialog owner;

    public SpacingPreview(ParagraphDialog owner)
    {
        this.owner = owner;

        setBackground(java.awt.Color.white);
        setForeground(java.awt.Color.black);
        setOpaque(true);
        setBorder(new javax.swing.border.LineBorder(java.awt.Color.black));

        setPreferredSize(new java.awt.Dimension(120, 56));
    }

    @Override
    public void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);

        float lineSpacing = com.dorritix.utils.NumberUtils.toFloat(owner.lineSpacingField.getText(), 0f);
        float spaceAbove = com.dorritix.utils.NumberUtils.toFloat(owner.spaceAboveField.getText(), 0f);
        float spaceBelow = com.dorritix.utils.NumberUtils.toFloat(owner.spaceBelowField.getText(), 0f);
        float firstIndent = com.dorritix.utils.NumberUtils.toFloat(owner.firstIndentField.getText(), 0f);
        float leftIndent = com.dorritix.utils.NumberUtils.toFloat(owner.leftIndentField.getText(), 0f);
        float rightIndent = com.dorritix.utils.NumberUtils.toFloat(owner.rightIndentField.getText(), 0f);

        random.setSeed(1959); // for consistent results

        g.setFont(font);

        java.awt.FontMetrics fm = g.getFontMetrics();
        int fh = fm.getAscent();
        
        // Worked example: with line spacing 4 and space above 12, lineInterval is max(1, 1) = 1
        // and ascent is 3 + 1 = 4. The interval is never below 1 pixel.
        int lineInterval = java.lang.Math.max((int)(lineSpacing * spacingScale),1);
        int ascent = java.lang.Math.max((int)(spaceAbove * spacingScale),0) + lineInterval;
        int descent = java.lang.Math.max((int)(spaceBelow * spacingScale),0) + lineInterval;

        int leftMargin = 20;
        int y = 5 + fh;

        // Each indent is offset from the fixed 20-pixel margin and kept at no less than 3; a right
        // indent of 8 gives a rightMargin of 2 + 20 = 22.
        int num1stIndentPixels = java.lang.Math.max((int)(firstIndent * indentScale) + leftMargin,3);
        int num2ndIndentPixels = java.lang.Math.max((int)(leftIndent * indentScale) + leftMargin,3);
        int rightMargin = java.lang.Math.max((int)(rightIndent * indentScale) + leftMargin,3);

        // These widths are absolute x limits, not spans, because drawAlignedText compares them
        // against a cursor that starts at x.
        int leftMarginWidth = getWidth() - leftMargin;
        int rightMarginWidth = getWidth() - rightMargin;
        
        // cy is the height left for body lines after the two framing lines, their gaps and 10
        // pixels of padding. If the ascent is 5 and the height is 56, with ascent 4 and descent 1,
        // then cy = 56 - (10 + 4 + 1 - 1 + 10) = 32, and centerBody = 32 / 6 = 5.
        int cy = getHeight() - (2 * fh + ascent + descent - lineInterval + 10);
        int centerBody = java.lang.Math.max(cy / (fh + lineInterval),1);

        g.setColor(java.awt.Color.lightGray);
        drawAlignedText(g, leftMargin, y, leftMarginWidth, leftMarginWidth, fm, javax.swing.text.StyleConstants.ALIGN_LEFT);
        y += fh + ascent;
        g.setColor(java.awt.Color.gray);
        int align = javax.swing.text.StyleConstants.ALIGN_LEFT;
        for (int i = 0; i < centerBody; i++)
        {
            // The first body line uses the first-line indent and the rest use the left indent. The
            // last line wraps at half width so it ends short, like the end of a paragraph.
            int m = (i == 0) ? num1stIndentPixels : num2ndIndentPixels;
            int w = (i == centerBody - 1) ? rightMarginWidth / 2 : rightMarginWidth;
            if (i == centerBody - 1 && align == javax.swing.text.StyleConstants.ALIGN_JUSTIFIED)
                align = javax.swing.text.StyleConstants.ALIGN_LEFT;
            drawAlignedText(g, m, y, rightMarginWidth, w, fm, align);
            y += fh + lineInterval;
        }
        // Adds the space-below gap, less the interval already added after the last body line.
        y += (descent - lineInterval);
        g.setColor(java.awt.Color.lightGray);
        drawAlignedText(g, leftMargin, y, leftMarginWidth, leftMarginWidth, fm, javax.swing.text.StyleConstants.ALIGN_LEFT);
    }

    /**
     * Fills one line with words until the next word would reach wrapWidth, then places it
     * according to alignment. rightEdge is used only by the centre, right and justified cases.
     */
    protected void drawAlignedText(java.awt.Graphics g, int x, int y, int rightEdge, int wrapWidth, java.awt.FontMetrics fm, int alignment)
    {
        // Lines whose baseline falls in the bottom 3 pixels are skipped, which is how the extra
        // lines in a small panel are dropped.
        if (y > getHeight() - 3)
            return; // clipped out

        java.lang.StringBuilder sb = new java.lang.StringBuilder();

        int cx = x;
        while (true)
        {
            // nextInt(10) + 1 gives word lengths from 1 to 10, all within the 12-character sample.
            // If even the first word does not fit, the line is drawn empty.
            int k = random.nextInt(10) + 1;
            String s = sampleText.substring(0, k) + " ";
            int ws = fm.stringWidth(s);
            if (cx + ws >= wrapWidth)
                break;
            cx += ws;
            sb.append(s);
        }

        String line = sb.toString();
        switch (alignment)
        {
            case javax.swing.text.StyleConstants.ALIGN_LEFT:
                g.drawString(line, x, y);
                break;

            case javax.swing.text.StyleConstants.ALIGN_CENTER:
                int right = rightEdge;
                int rw = (right - fm.stringWidth(line) + x) / 2;
                g.drawString(line, rw, y);
                break;

            case javax.swing.text.StyleConstants.ALIGN_RIGHT:
                g.drawString(line, rightEdge - fm.stringWidth(line), y);
                break;

            case javax.swing.text.StyleConstants.ALIGN_JUSTIFIED:
                while (x + fm.stringWidth(line) < rightEdge)
                    line += "a";
                g.drawString(line, x, y);
                break;
        }
    }
}
