/*
 * Puts a collapsible card panel on the left of a split pane and a horizontal box of content panels
 * on the right. setMessengerPanel registers the messenger and a collapsed card whose button moves
 * the divider back to the card panel's preferred width. restoreState and saveState store the
 * divider location as "V1 <location>".
 */
package com.dorritix.frame;

import com.dorritix.icons.TriangleIcon;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.widgets.CollapsibleSplitPane;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Layout with a MessengerPanel and a content area, delimited by a split-pane for easy resizing.
 * Includes functionality to restore and save the split's divider location.
 */
public class MessengerSplitPanel extends OpaquePanel implements ActionListener {

    private JPanel cardPanel;
    private JPanel rightPanel;
    private JSplitPane splitPane;

    public MessengerSplitPanel() {
        initComponents();
        ((CollapsibleSplitPane)splitPane).configure(cardPanel, "messengerPanel", "collapsedPanel", 50);
    }

    public void restoreState(String si) {
        // Skips a three-character prefix and reads the first comma-separated value, e.g. "V1 300"
        // and "V1 300,40" both give 300; null, short or non-numeric input gives 225.
        if (si != null && si.length() > 3) {
            String[] ints = StringUtils.split(si.substring(3), ',');
            splitPane.setDividerLocation(NumberUtils.parseIntOrDefault(ints[0], 225));
        } else {
            splitPane.setDividerLocation(225);
        }
    }

    public String saveState() {
        StringBuilder sb = new StringBuilder("V1 ");
        sb.append(splitPane.getDividerLocation());
        return sb.toString();
    }

    /**
     * Does nothing with the properties.
     */
    public void loadProperties(Properties p, boolean s) {
    }

    public void setMessengerPanel(JPanel p) {
        cardPanel.add(p, "messengerPanel");
        OpaquePanel buttonPanel = new OpaquePanel();
        buttonPanel.setLayout(new BorderLayout());
        JButton toggleButton = SwingPluggableExtensions.createButton((Action) null);
        toggleButton.setIcon(new TriangleIcon(Color.darkGray, Color.darkGray, Color.darkGray, 9, TriangleIcon.RIGHT));
        toggleButton.addActionListener(this);
        buttonPanel.add(toggleButton, BorderLayout.NORTH);
        cardPanel.add(buttonPanel, "collapsedPanel");
    }

    public void addContentPanel(JPanel panel) {
        rightPanel.add(panel);
    }
    public JPanel getContentPanel() {
        // Returns the first content panel; Container.getComponent throws
        // ArrayIndexOutOfBoundsException when none has been added.
        return (JPanel)rightPanel.getComponent(0);
    }

    public void clearPanels() {
        cardPanel.removeAll();
        rightPanel.removeAll();
    }

    private void initComponents() {
        splitPane = new CollapsibleSplitPane();
        cardPanel = new OpaquePanel();
        rightPanel = new JPanel();

        setLayout(new BorderLayout());

        splitPane.setContinuousLayout(true);

        cardPanel.setLayout(new CardLayout());
        splitPane.setLeftComponent(cardPanel);

        // Content panels are laid out side by side in reading order.
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.LINE_AXIS));
        splitPane.setRightComponent(rightPanel);

        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Handles the collapsed card's button.
        splitPane.setDividerLocation((int)cardPanel.getPreferredSize().getWidth());
    }
}
