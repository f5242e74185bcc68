package com.dorritix.swingext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Close action that forwards to the listener with the closed tab's index carried as the event ID.
 */
class JideExtensionsHandler$AdvancedJideTabbedPane$1
    extends AbstractAction
{
    final ActionListener listener;
    final JideExtensionsHandler$AdvancedJideTabbedPane owner;

    JideExtensionsHandler$AdvancedJideTabbedPane$1(JideExtensionsHandler$AdvancedJideTabbedPane tabbedPane,
        ActionListener actionlistener)
    {
        super();
        owner = tabbedPane;
        listener = actionlistener;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        int index = -1;
        if (actionevent.getSource() instanceof Component) {
            index = owner.indexOfComponent((Component) actionevent.getSource());
        }
        // When the source is not a component of this pane, the selected tab's index is reported
        // instead.
        listener.actionPerformed(new ActionEvent(this, index != -1 ? index : owner.getSelectedIndex(),
            "CloseTabEvent"));
    }
}
