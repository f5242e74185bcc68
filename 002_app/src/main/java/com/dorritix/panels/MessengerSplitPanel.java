/*
 * Lays out a collapsible card panel on the left and a row of side panels on the right of a split
 * pane. The left card panel has two cards: the messenger panel and a collapsed panel holding only
 * an arrow button. The constructor builds the components first and then gives the card panel and
 * both card names to the collapsible split pane. The divider position is saved by saveState and
 * read back by restoreState as text with a "V1 " prefix. Pressing the arrow button moves the
 * divider to the card panel's preferred width.
 */
package com.dorritix.panels;

import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.ui.color.CollapsibleSplitPane;
import com.dorritix.h.icon.ArrowIcon;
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

public class MessengerSplitPanel extends LayoutPanel implements
        ActionListener {
    private JPanel cardPanel;

    private JPanel sidePanel;

    private JSplitPane splitPane;

    public MessengerSplitPanel() {
        super();
        // This must run before setCards, because splitPane and cardPanel are null until
        // initComponents assigns them.
        initComponents();
        ((CollapsibleSplitPane) splitPane).setCards(cardPanel, "messengerPanel",
                "collapsedPanel", 50);
    }

    public void restoreState(String message) {
        // Anything longer than the three-character prefix is read as a comma-separated list, and
        // only its first entry is used. For example, "V1 300" gives divs[0] = "300" and a divider
        // at 300. A non-numeric entry falls back to 225, and so does null or a bare "V1 ".
        if (message != null && message.length() > 3) {
            // V1 divider position
            String[] divs = StringUtils.split(message.substring(3), ',');
            splitPane.setDividerLocation(NumberUtils.parseIntOrDefault(divs[0], 225));
        } else {
            splitPane.setDividerLocation(225);
        }
    }

    public String saveState() {
        // The result is the same layout that restoreState reads, for example "V1 300".
        StringBuilder sb = new StringBuilder("V1 "); // version 1
        sb.append(splitPane.getDividerLocation());
        return sb.toString();
    }

    public void updateIcons(Properties data, boolean overWrite) {
    }

    public void addMessengerPanel(final JPanel messengerPanel) {
        // These card names must match the ones given to setCards in the constructor.
        cardPanel.add(messengerPanel, "messengerPanel");
        LayoutPanel collapsedPanel = new LayoutPanel();
        collapsedPanel.setLayout(new BorderLayout());
        JButton topButton = SwingPluggableExtensions.createButton((Action) null);
        topButton.setIcon(new ArrowIcon(Color.darkGray, Color.darkGray, Color.darkGray, 9, 3));
        // This panel is the listener, so a click runs actionPerformed and reopens the divider.
        topButton.addActionListener(this);
        collapsedPanel.add(topButton, BorderLayout.NORTH);
        cardPanel.add(collapsedPanel, "collapsedPanel");
    }

    public void addSidePanel(JPanel panel) {
        sidePanel.add(panel);
    }

    public JPanel getSidePanel() {
        // This returns only the first side panel, and it throws if addSidePanel has not been
        // called since construction or clearPanels.
        return (JPanel) sidePanel.getComponent(0);
    }

    public void clearPanels() {
        cardPanel.removeAll();
        sidePanel.removeAll();
    }

    private void initComponents() {
        splitPane = new CollapsibleSplitPane();
        cardPanel = new LayoutPanel();
        sidePanel = new JPanel();
        setLayout(new BorderLayout());
        splitPane.setContinuousLayout(true);
        cardPanel.setLayout(new CardLayout());
        splitPane.setLeftComponent(cardPanel);
        // The value 2 is BoxLayout.LINE_AXIS, so side panels are laid out in a line that follows
        // the component orientation.
        sidePanel.setLayout(new BoxLayout(sidePanel, 2));
        splitPane.setRightComponent(sidePanel);
        add(splitPane, "Center");
    }

    public void actionPerformed(ActionEvent e) {
        splitPane.setDividerLocation((int)cardPanel.getPreferredSize().getWidth());
    }

}
