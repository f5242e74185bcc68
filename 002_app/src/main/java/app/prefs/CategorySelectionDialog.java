/*
 * Dialog that shows the user's categories of one view type as a check list and lets several
 * comma-separated selection strings be edited at once. loadSelections merges the strings into the
 * list: a category named in every string is selected, one named in only some is mixed, and unknown
 * names become extra items. isCancelable replaces initialSelections with one rebuilt string per
 * input through getSelectionsPerCategory and closes the dialog, so callers read the result through
 * getInitialSelections. The edit button opens category preferences with a FileItemUpdater that
 * reloads the list while keeping the current ticks.
 */
package app.prefs;

import app.preferences.CategoryPreferencePanel;
import com.dorritix.border.BorderFactory2;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.ColumnHeader2;
import com.dorritix.richtext.LafHelper;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.ui.color.CheckList;
import com.dorritix.h.renderer.SelectableItem;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CategorySelectionDialog extends CancelableDialog {

    /**
     * The current check-list items, whose selected and mixed states getSelectionsPerCategory
     * reads.
     */
    private SelectableItem[] items;
    /**
     * Holds the input strings until isCancelable overwrites them with the edited ones.
     */
    private String[] initialSelections;
    private CategoryData.ViewType viewType = ViewType.ALL;
    private GlobalPoolInterface globalPool;
    private AbstractApplication application;

    public CategorySelectionDialog(Frame parent, boolean modal, CategoryData.ViewType type, String[] selections, AbstractApplication app) {
        super(parent, modal);
        // Must run first, because the lines below use scrollPane, editButton and categoryList.
        initComponents();
        this.viewType = type;
        this.application = app;
        this.globalPool = app.getGlobalPool();
        this.initialSelections = selections;
        BorderFactory2.applyBorder(scrollPane, true, false, true, false, null, 130);
        new ColumnHeader2(false, null, LocaleUtils.getString("Resources/LocaleInfo", "Select_categories_to_link_to")).attachToScrollPane(scrollPane);
        editButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Edit_Category_List"));
        setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Categories"));
        // Relies on viewType and application being set above, since loadSelections reads category
        // data through them.
        loadSelections(initialSelections);
        getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
        LafHelper.packWindow(this);
        LafHelper.positionWindow(this, false, true);
    }

    /**
     * Names are compared case-insensitively. With the strings 'A,B' and 'A', the first pass
     * selects A and B; the second pass keeps A selected, and its final sweep marks B mixed because
     * B is absent. A null entry is skipped entirely, and if the first entry is null, no item
     * becomes fully selected.
     */
    void loadSelections(String[] selections) {
        CategoryData[] data = application.getUserPreferenceData().getCategoryData(viewType);
        ArrayList<SelectableItem> list = new ArrayList<SelectableItem>(data.length);
        for (int i = 0; i < data.length; i++) {
            list.add(new SelectableItem(data[i].toString(), data[i], data[i]));
        }
        for (int i = 0; i < selections.length; ++i) {
            if (selections[i] != null) {
                String[] cats = StringUtils.split(selections[i], ',');
                for(int j=0; j < cats.length; ++j) {
                    if( cats[j].length() != 0 ) {
                          boolean found = false;
                          for( SelectableItem item: list ) {
                               if(cats[j].equalsIgnoreCase(item.toString())) {
                                  // Only the first string can select an item outright; later
                                  // strings can only keep a selection or mark the item mixed.
                                  if( i == 0 || item.isSelected() ) {
                                      item.setSelected(true);
                                  } else {
                                      item.setMixed();
                                  }
                                  found = true;
                                  break;
                               }
                          }
                          // A name with no matching category becomes its own item without data. It
                          // is selected if it came from the first string and mixed otherwise.
                          if( !found ) {
                              SelectableItem item = new SelectableItem(cats[j]);
                              if( i == 0 ) {
                                  item.setSelected(true);
                              } else {
                                  item.setMixed();
                              }
                              list.add(item);
                          }
                    }
                }
                // selected items missing from this selection string become mixed
                for( SelectableItem item: list ) {
                    if( item.isSelected() ) {
                        int j;
                        for(j=0; j < cats.length; ++j) {
                            if(cats[j].equalsIgnoreCase(item.toString())) {
                                break;
                            }
                        }
                        // j reaching cats.length means this string does not name the item.
                        if( j == cats.length ) {
                            item.setMixed();
                        }
                    }
                }
            }
        }
        // The new array replaces the list data, so earlier items and their states are discarded.
        items = list.toArray(new SelectableItem[list.size()]);
        categoryList.setListData(items);
        SwingPluggableExtensions.installComponent(categoryList);
    }

    public String getFirstSelection() {
        // Throws ArrayIndexOutOfBoundsException if the dialog was given an empty array.
        return initialSelections[0];
    }

    public String[] getInitialSelections() {
        return initialSelections;
    }

    /**
     * Uses an exact, case-sensitive match. A null or empty current string returns the category
     * alone. For example, ('A,B', 'C') gives 'A,B,C', while ('A,B', 'B') returns the input
     * unchanged.
     */
    public static String addCategory(String currentSelections, String category) {
        if (currentSelections == null|| currentSelections.length() == 0) {
            return category;
        } else {
            String[] cats = StringUtils.split(currentSelections, ',');
            boolean found = false;
            for (int x = 0; x < cats.length; ++x) {
                if (cats[x].equals(category)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return currentSelections;
            } else {
                return new StringBuilder().append(currentSelections).append(',').append(category).toString();
            }
        }
    }

    /**
     * Drops every exact match and rejoins the rest with commas; for example, ('A,B,A', 'A') gives
     * 'B'. Null or empty input gives an empty string.
     */
    public static String removeCategory(String categories, String toRemove) {
        if (categories== null || categories.length() == 0) {
            return "";
        } else {
            String cats[] = StringUtils.split(categories, ',');
            StringBuilder updCats = new StringBuilder();
            for (int x = 0; x < cats.length; ++x) {
                if (!cats[x].equals(toRemove)) {
                    if( updCats.length() > 0 ) {
                        updCats.append(',');
                    }
                    updCats.append(cats[x]);
                }
            }
            return updCats.toString();
        }
    }

    private void initComponents() {
        contentPanel = new JPanel();
        scrollPane = new JScrollPane();
        categoryList = new CheckList(false);
        buttonPanel = new JPanel();
        editButton = new JButton();

        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
        contentPanel.setLayout(new BorderLayout());

        scrollPane.setPreferredSize(new Dimension(400, 300));
        scrollPane.setViewportView(categoryList);

        contentPanel.add(scrollPane, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The listener calls back into openPreferences on this dialog.
        editButton.addActionListener(new EditButtonListener(this));

        buttonPanel.add(editButton);

        contentPanel.add(buttonPanel, BorderLayout.NORTH);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * When CategoryPreferencePanel runs doUpdate, the list is reloaded from
     * getSelectionsPerCategory, so the current ticks survive a change to the category list.
     */
    void openPreferences(ActionEvent evt) {
        Runnable doUpdate = new FileItemUpdater(this);

        PluggablePanelInterface[] provider = new PluggablePanelInterface[1];
        provider[0] = new CategoryPreferencePanel(application, (UserPreferences) application.getUserPreferenceData(), doUpdate);
        application.showPreferenceDialog(this, provider, null);
    }

    /**
     * For each input string, selected items are always written, mixed items only if that string
     * already named them, and unticked items are dropped. With inputs 'A,B' and 'A', where A is
     * selected and B is still mixed, the output is 'A,B' and 'A'. Names take the item's current
     * text and the list order, and a null input yields only the selected items.
     */
    final String[] getSelectionsPerCategory() {
        String[] allSelections = new String[ initialSelections.length];

        for( int x=0; x < allSelections.length; ++x) {
            String[] cats = new String[0];
            if( initialSelections[x] != null ) {
                 cats = StringUtils.split(initialSelections[x],',');
            }
            StringBuilder newSelection = new StringBuilder();
            for( int y=0; y < items.length; ++ y ) {
                 if( items[y].isSelected() ) {
                     if(newSelection.length() > 0 ) {
                         newSelection.append(',');
                     }
                     newSelection.append(items[y].toString());
                 } else if( items[y].isMixed() ) {
                     boolean found = false;
                     for( int z=0; z < cats.length; ++z ) {
                          if(cats[z].equalsIgnoreCase(items[y].toString())) {
                              found = true;
                              break;
                          }
                     }
                     if( found ) {
                         if(newSelection.length() > 0 ) {
                             newSelection.append(',');
                         }
                         newSelection.append(items[y].toString());
                     }
                 }
            }
            allSelections[x] = newSelection.toString();
        }
        return allSelections;
    }

    private String getSelectedCategoryNames() {
        Object[] selected = categoryList.getSelectedValues();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selected.length; ++i) {
            SelectableItem item = (SelectableItem) selected[i];
            if (i > 0) {
                sb.append(',');
            }
            sb.append(item.toString());
        }
        return sb.toString();
    }

    @Override
    public boolean isCancelable() {
        // Stores the edited strings before closing so callers can read them through
        // getInitialSelections, and always returns true.
        initialSelections = getSelectionsPerCategory();
        setDismissible(true);
        closeDialog();
        return true;
    }

    private JButton editButton;
    private JList categoryList;
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
}
