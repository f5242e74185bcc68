/*
 * Tree-column node for a user row, labeled with its item's text at construction, holding the
 * ColorItemNode whose colors the row shows.
 */
package app.contacts;

import com.dorritix.table.model.CustomCellValue;

class UserGroupNode extends CustomCellValue
{

    UserGroupNode(ContactSelectionPanel p, ColorItemNode i, CustomCellValue par)
    {
        super(i.toString(), par);
        owner = p;
        item = i;
    }

    ColorItemNode item;
    final ContactSelectionPanel owner;
}
