package com.dorritix.swingext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JideExtensionsHandler$AdvancedJideTabbedPane$2
    extends MouseAdapter
{
    final ActionListener listener;
    final JideExtensionsHandler$AdvancedJideTabbedPane owner;

    JideExtensionsHandler$AdvancedJideTabbedPane$2(JideExtensionsHandler$AdvancedJideTabbedPane tabbedPane,
        ActionListener actionlistener)
    {
        super();
        owner = tabbedPane;
        listener = actionlistener;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        handlePopupTrigger(mouseevent);
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent)
    {
        handlePopupTrigger(mouseevent);
    }

    /**
     * Both press and release are checked because platforms differ on which of the two is the popup
     * trigger.
     */
    private void handlePopupTrigger(MouseEvent mouseevent)
    {
        if (mouseevent.isPopupTrigger()) {
            int index = owner.getTabAtLocation(mouseevent.getX(), mouseevent.getY());
            // Clicks outside any tab are ignored.
            if (index < 0) {
                return;
            }
            // The source is the tab's content component and the ID is the tab index.
            listener.actionPerformed(new ActionEvent(owner.getComponentAt(index), index, "RightMouseClick"));
        }
    }
}
