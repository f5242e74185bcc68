package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.PopupMenuButton;
import com.dorritix.h.icon.IconStrip;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.PopupMenuEvent;

/**
 * This class represents a menu of Categories
 */
public class CategoryMenu extends PopupMenuButton {

    private AbstractApplication application;
    private CategoryData[] categories;
    private ContextPopupMenu items = new ContextPopupMenu();
    private String actionPrefix;
    private ActionListener itemListener;
    private ViewType viewType;

    /**
     * Create a new <code>CategoryMenu</code>
     * @param actionCmd The action to associate with the menu
     * @param actionPrefix The string to use as the prefix of each menu item's action command
     * @param listener The listener for the menu items
     * @param anApplication The application
     * @param viewType The view type of the view the menu depicts
     */
    public CategoryMenu(Action actionCmd, String actionPrefix, ActionListener listener,
                         AbstractApplication anApplication, ViewType viewType) {
        // createIcon is static because it has to run before the superclass constructor finishes.
        super(actionCmd, createIcon(), true);
        this.actionPrefix = actionPrefix;
        this.itemListener = listener;
        this.application = anApplication;
        this.viewType = viewType;
        // One popup instance is kept for the button's lifetime and refilled on every opening.
        setPopupMenu(items);
    }

    /**
     * Set the categories to display as menu items.
     * @param categories The categories
     */
    public void setCategories(CategoryData[] categories) {
        // Passing null makes the next opening load the categories from the user preferences for
        // this view type.
        this.categories = categories;
    }

    /**
     * Helper. Create the icon for the menu
     * @return The icon
     */
    private static Icon createIcon() {
        Color color1 = Color.gray;
        Color color2 = Color.lightGray;
        Icon[] icons = {
            new CategoryData.CategoryIconCustomHeight(new CategoryData(0, "", color1, ViewType.INBOX, 0), 17),
            new CategoryData.CategoryIconCustomHeight(new CategoryData(0, "", color2, ViewType.INBOX, 0), 17)
        };
        // Combines two category swatches, gray and light gray, each 17 high, into one strip icon
        // for the button.
        return new IconStrip(icons, 20, 24, -16, -14);
    }

    /**
     * Overridden. When the popup menu is about to become visible, clear out the previous
     * menu items and populate a new list.
     * @param event The event.
    **/
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        super.popupMenuWillBecomeVisible(event);
        // Clear the old items first, or they would pile up across openings.
        items.removeAll();
        // Preferences are read only while no categories are set; the fetched array is then kept
        // and reused on later openings.
        if (categories == null) {
            categories = application.getUserPreferenceData().getCategoryData(viewType);
        }
        for (int i=0 ; i<categories.length ; i++) {
            LocalizedMenuItem item = new LocalizedMenuItem();
            item.setText(categories[i].toString());
            // The CategoryData itself serves as the item's icon.
            item.setIcon(categories[i]);
            // The listener identifies the category by name: prefix "cat:" and name "Work" give the
            // command "cat:Work".
            item.setActionCommand(actionPrefix + categories[i].name);
            item.addActionListener(itemListener);
            items.add(item);
        }
    }

}
