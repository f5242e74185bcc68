/*
 * One module row of the tabs preferences table: an icon-and-name label, the module id, its enabled
 * state and position, and a changed flag that the save task reads to decide what to store.
 */
package app.preferences;

import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;

import javax.swing.ImageIcon;

class ModuleRow
{
  SortableListItem label;
  int moduleId;
  boolean enabled;
  int position;
  boolean changed;
  final TabsPreferencePanel owner;

  ModuleRow(TabsPreferencePanel tabs, int id, String name, 
		ImageIcon icon, boolean enable, int pos)
  {
    owner = tabs;
    label = new SortableListItem(name, new ItemStyle(null, icon), null);
    moduleId = id;
    enabled = enable;
    position = pos;
    changed = false;
  }

  public String toString()
  {
    return label.toString();
  }
}
