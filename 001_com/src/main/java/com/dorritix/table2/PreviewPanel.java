/*
 * A small white, opaque Swing panel with a black line border and a preferred size of 120 by 56
 * pixels. It keeps a font, sample text, spacing and wobble factors, a random source and a
 * reference to its owning table dialog, and its painting does only the default panel fill.
 */
package com.dorritix.table2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

class PreviewPanel extends JPanel {
    protected Font previewFont;
    protected String sampleText;
    protected float spacingFactor;
    protected float wobbleFactor;
    protected Random random;
    final TableDialog dialog;

    public PreviewPanel(TableDialog dialog) {
        super();
        previewFont = new Font("Monospace", Font.PLAIN, 6);
        sampleText = "abcdefghjklm";
        spacingFactor = 0.25F;
        wobbleFactor = 0.25F;
        random = new Random();
        this.dialog = dialog;
        setBackground(Color.white);
        setForeground(Color.black);
        setOpaque(true);
        setBorder(new LineBorder(Color.black));
        setPreferredSize(new Dimension(120, 56));
    }

    /**
     * Painting defers entirely to the superclass, which fills the opaque panel with its white
     * background; none of the stored fields are drawn here.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }
}
