/*
 * Presents the theme list held by an AboutDialog as a three-column table of icon, description and
 * company info, reading rows straight from its sections list. Icons are cached in an array sized
 * to the list when the model is built.
 */
package com.dorritix;

import app.core.ThemeDescriptor;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.utils.NetworkUtils;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class ThemeTableModel extends AbstractTableModel {
   ImageIcon[] icons;
   final ColumnInfo[] columns = new ColumnInfo[]{new ColumnInfo("Resources/MainPackage/LocaleInfo", "Icon", 100, 0, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 100, 10, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Author", 100, 10, true)};
   final AboutDialog source;

   ThemeTableModel(AboutDialog grid) {
      this.source = grid;
      this.icons = new ImageIcon[grid.sections.size()];
   }

   public int getColumnCount() {
      // Matches the three entries of columns.
      return 3;
   }

   public int getRowCount() {
      return this.source.sections.size();
   }

   public String getColumnName(int column) {
      return this.columns[column].toString();
   }

   public Class getColumnClass(int column) {
      // Derives the class from row 0's value, so the table needs at least one row; column 0
      // reports ListItem.
      return this.getValueAt(0, column).getClass();
   }

   public Object getValueAt(int row, int column) {
      ThemeDescriptor theme = (ThemeDescriptor)this.source.sections.get(row);
      if (column == 0) {
         // Icons are loaded lazily and cached per row
         if (this.icons[row] == null && NetworkUtils.getResource(theme.realUrl, theme.properties.getProperty("ThemeIcon"), this.getClass()) != null) {
            this.icons[row] = new ImageIcon(NetworkUtils.getResource(theme.realUrl, theme.properties.getProperty("ThemeIcon"), this.getClass()));
         }

         return new ListItem(null, new CellStyle((Color)null, this.icons[row]), null);
      } else {
         return column == 1 ? theme.themeDescription : theme.themeCompanyInfo;
      }
   }
}
