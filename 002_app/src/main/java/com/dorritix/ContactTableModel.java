/*
 * Backs a three-column table of the dialog's items, each read as a ThemeInfo: an icon cell, then
 * the description, then the author. Column headers come from the TableColumnInfo entries, and the
 * row count follows the dialog's item list on each call.
 */
package com.dorritix;

import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.utils.NetworkUtils;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import themes.ThemeInfo;

class ContactTableModel extends AbstractTableModel {
   ImageIcon[] icons;
   final TableColumnInfo[] columns = new TableColumnInfo[]{new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Icon", 100, 0, true), new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 100, 10, true), new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Author", 100, 10, true)};
   final AboutDialog dialog;

   ContactTableModel(AboutDialog dialog) {
      this.dialog = dialog;
      // The icon cache is sized once, from the item count at construction, and getValueAt indexes
      // it by row.
      this.icons = new ImageIcon[dialog.items.size()];
   }

   public int getColumnCount() {
      return 3;
   }

   public int getRowCount() {
      return this.dialog.items.size();
   }

   @Override
   public String getColumnName(int column) {
      return this.columns[column].toString();
   }

   @Override
   public Class getColumnClass(int column) {
      // The column class is taken from the value in row 0, so column 0 reports SortableListItem
      // and the others report the class of that row's description or author.
      return this.getValueAt(0, column).getClass();
   }

   public Object getValueAt(int row, int column) {
      ThemeInfo theme = (ThemeInfo)this.dialog.items.get(row);
      if(column == 0) {
         // icons are loaded lazily and cached per row
         if(this.icons[row] == null && NetworkUtils.getResourceUrl(theme.local, theme.properties.getProperty("ThemeIcon"), this.getClass()) != null) {
            // When the icon URL cannot be resolved, the slot stays null, the lookup runs again on
            // the next call, and the cell is built without an icon.
            this.icons[row] = new ImageIcon(NetworkUtils.getResourceUrl(theme.local, theme.properties.getProperty("ThemeIcon"), this.getClass()));
         }

         return new SortableListItem(null, new ItemStyle(null, this.icons[row]), null);
      } else {
         return column == 1?theme.description:theme.author;
      }
   }
}
