/*
 * Declares the widget factories and helpers that an optional extension library supplies: buttons,
 * scroll and split panes, tabbed panes, table search, a file chooser and gradient filling, plus an
 * initialize step. SwingPluggableExtensions loads one implementation of it by class name and
 * forwards its own calls to it.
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

public interface PluggableExtensionsInterface
{

    public abstract void initialize();

    /**
     * SwingPluggableExtensions treats a null return from the button, scroll pane and split pane
     * factories as a request for its own fallback widget.
     */
    public abstract JButton createButton(Action action);

    public abstract JButton createToolbarButton(Action action);

    public abstract AbstractButton createToggleButton(Action action);

    public abstract AbstractButton createActionButton(Action action, boolean small, ActionListener l);

    public abstract void configureComponent(JComponent comp);

    public abstract SearchableFeedbackInterface createSearchable(JTable t);

    /**
     * The fallback path in SwingPluggableExtensions uses components[0] and components[1], so
     * callers pass at least two components.
     */
    public abstract JComponent createSplitPane(int orientation, Component components[], int resizeWeights[]);

    public abstract JButton createSmallButton(Action action);
 
    public abstract JScrollPane createScrollPane();
    
    public abstract AdvancedTabbedPaneInterface createTabbedPane();

    public abstract void showFileChooser(String title, Component parent, String approveButtonText, String approveButtonMnemonic, ActionListener submitAction, JRootPane rootPane);

    
    public abstract void fillGradient(Graphics2D g2d, Shape s, Color c1, Color c2, boolean vertical);
    
}
