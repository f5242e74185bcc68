/*
 * A popup menu that holds the given FadeEdgePanel and shows it above the owner's quick-links
 * button. show sizes the content to its preferred size and passes an offset of minus its full
 * height plus 4 to SwingHelper.showPopupMenu. hide clears the menu selection path.
 */
package app.login;

import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.ui.SwingHelper;

import app.calendar.FadeEdgePanel;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.MenuSelectionManager;

//...When the list button is clicked on, we display a JPopupMenu with quick links
class InfoBarPopup extends ContextPopupMenu
{
    FadeEdgePanel content;
    final InfoBarPanel owner;

    public InfoBarPopup(InfoBarPanel infoBarPanel, FadeEdgePanel content)
    {
        this.owner = infoBarPanel;
        // The client property asks the popup menu for no margin around the content.
        putClientProperty("JPopupMenu.noMargin", Boolean.TRUE);

        this.content = content;
        add(this.content);
    }

    @Override
    public void show()
    {
        Rectangle bounds = new Rectangle(content.getPreferredSize());
        content.setBounds(bounds);

        Insets ins = getInsets();
        SwingHelper.showPopupMenu(this, owner.quickLinksButton, new Point(1, -(content.getHeight() + ins.top + ins.bottom + 4)));

    }

    @Override
    public void hide()
    {
        // Clearing the selected path closes every open popup menu, not only this one.
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }
}
