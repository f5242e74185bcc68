/*
 * Contract for an optional provider of richer Swing widgets that SwingPluggableExtensions loads by
 * class name. There, a null from most factories makes the facade build its own widget, while
 * createTabbedPane and createSearchable results are passed on unchecked.
 */
package com.dorritix.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public interface PluggableExtensionsInterface {

    public void install();

    /**
     * The fallback uses split as orientation and cs[0], cs[1] as the two sides; it does not use s.
     */
    public JComponent createSplitPane(int split, Component[] cs, int[] s);

    public JButton createButton(Action action);

    public JButton createAltButton(Action action);

    public AbstractButton createToggleButton(Action action);

    public AbstractButton createStripButton(Action action, boolean multiline, ActionListener l);

    public JButton createSmallButton(Action action);

    public JScrollPane createScrollPane();

    public void showFileDialog(String fileType, Component dialogParent, String startingDir, String dialogTitle, ActionListener listener, JRootPane uiParent);

    public void installOn(JComponent pane);

    public AdvancedTabbedPaneInterface createTabbedPane();

    public SearchableFeedbackInterface createSearchable(JTable aTable);

    public void paintGradient(Graphics2D g2, Shape chosen, Color start, Color end, boolean vertical);
}
