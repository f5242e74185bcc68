/*
 * Forwards mouse enter and exit events on the quick-links button to InfoBarPanel, which starts or
 * cancels its delayed popup timer.
 */
package app.login;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InfoBarMouseListener extends MouseAdapter
{
    final InfoBarPanel infoBarPanel;

    InfoBarMouseListener(InfoBarPanel infoBarPanel)
    {
        this.infoBarPanel = infoBarPanel;
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        infoBarPanel.startHover(e);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        infoBarPanel.stopHover(e);
    }
}
