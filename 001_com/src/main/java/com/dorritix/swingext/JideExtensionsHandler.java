package com.dorritix.swingext;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.SimpleScrollPane;
import com.dorritix.ui.FolderChooserPane;
import com.dorritix.ui.LocalizedButton2;
import com.dorritix.ui.LocalizedToggleButton;
import com.dorritix.table.model.TreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Implementation for JIDE extensions integration
 */
public class JideExtensionsHandler
    implements PluggableExtensionsInterface
{

    /**
     * Default constructor. Do nothing
     */
    public JideExtensionsHandler()
    {
    }

    @Override
    public void initialize()
    {
        // Removing this marker lets installJideExtension run again instead of treating the
        // extension as already installed.
        UIManager.getDefaults().remove("jidesoft.extensionInstalled");

        LookAndFeelFactory.setDefaultStyle(0);

        LookAndFeelFactory.installJideExtension();
    }

    @Override
    public void configureComponent(JComponent component)
    {
        // Only lists, trees and text components get a searchable here. Tables go through
        // createSearchable, and other components are left unchanged.
        if (component instanceof JList) {
            SearchableUtils.installSearchable((JList) component);
        }
        else if (component instanceof JTree) {
            SearchableUtils.installSearchable((JTree) component);
        }
        else if (component instanceof JTextComponent) {
            SearchableUtils.installSearchable((JTextComponent) component);
        }
    }

    @Override
    public SearchableFeedbackInterface createSearchable(JTable table)
    {
        // TreeTable is tested first so tree tables get the tree-aware searchable rather than the
        // plain table one.
        return table instanceof TreeTable ? new JideTreeTableSearchable((TreeTable) table)
            : new JideTableSearchable(table);
    }

    @Override
    public JButton createButton(Action actionComponent)
    {
        return new LocalizedButton2(actionComponent);
    }

    @Override
    public JButton createToolbarButton(Action actionComponent)
    {
        LocalizedButton2 button = new LocalizedButton2(actionComponent);
        button.setButtonStyle(3);

        return button;
    }

    @Override
    public AbstractButton createToggleButton(Action actionComponent)
    {
        return new LocalizedToggleButton(actionComponent);
    }

    @Override
    public JScrollPane createScrollPane()
    {
        return new SimpleScrollPane();
    }

    @Override
    public JComponent createSplitPane(int orientation, Component[] views, int[] dividerLocations)
    {
        JideSplitPane splitpane = new JideSplitPane(orientation);
        splitpane.setShowGripper(true);

        // All panes are added in array order before any divider is placed, because divider i lies
        // after pane i.
        for (Component c : views) {
            splitpane.addPane(c);
        }
        // dividerLocations may be null to keep the default positions. Entry i positions divider i.
        if (dividerLocations != null) {
            for (int i = 0; i < dividerLocations.length; i++) {
                splitpane.setDividerLocation(i, dividerLocations[i]);
            }
        }

        return splitpane;
    }

    @Override
    public AbstractButton createActionButton(Action actionComponent, boolean alwaysDropdown,
        final ActionListener actionListener)
    {
        JideSplitButton button = new JideSplitButton(actionComponent);
        button.setAlwaysDropdown(alwaysDropdown);

        // Without a listener the split button's popup is left unchanged. With one, the listener
        // receives the popup as the event source each time the popup is customized.
        if (actionListener != null) {
            button.setPopupMenuCustomizer(
                popup -> actionListener.actionPerformed(new ActionEvent(popup, 0, "OpenMenuAction")));
        }

        return button;
    }

    @Override
    public JButton createSmallButton(Action action)
    {
        return new ToolTipButton(action);
    }

    @Override
    public AdvancedTabbedPaneInterface createTabbedPane()
    {
        return new JideExtensionsHandler$AdvancedJideTabbedPane(this);
    }

    @Override
    public void fillGradient(Graphics2D graphics, Shape shape, Color color1, Color color2, boolean vertical)
    {
        JideSwingUtilities.fillGradient(graphics, shape, color1, color2, vertical);
    }

    @Override
    public void showFileChooser(String parentFolder, Component parent, String buttonText, String title,
        ActionListener listener, JRootPane rootPane)
    {
        FolderChooserPane localFolderChooser = FolderChooserPane.createWithDirectory(parentFolder);
        // Only directories can be picked, and the listener receives the chooser's action events.
        localFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        localFolderChooser.addActionListener(listener);
        localFolderChooser.setDialogTitle(title);
        localFolderChooser.showDialog(parent, buttonText, rootPane);
    }
}
