/*
 * Tree-table node that wraps a user or group record and holds two ListItem cells, one for its
 * background color and one for its text color. Its label comes from the record's toString. Its
 * icon comes from the record when that record is a UserInfoData or GroupFolderData. It returns
 * itself as its node value, and its parent link lets the model build paths to the root.
 */
package app.contacts;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;

import com.dorritix.columns.model.ListItem;
import com.dorritix.columns.model.TreeNodeAppearance;
import com.dorritix.table.model.ChildTreeNode;
import com.dorritix.table.model.CustomCellValue;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;

class ColorItemNode
    implements ChildTreeNode, TreeNodeAppearance
{

    ColorItemNode(ContactSelectionPanel p, Object data, ListItem cl, ListItem tl, CustomCellValue par)
    {
        
        owner = p;
        this.data = data;
        colorLabel = cl;
        textColorLabel = tl;
        parent = par;
        modified = false;
    }

    @Override
    public String toString()
    {
        return data.toString();
    }

    @Override
    public Object getNodeValue()
    {
        return this;
    }

    @Override
    public CustomCellValue getParent()
    {
        return parent;
    }

    /**
     * The same icon serves both open and closed states, and any other record type gets no icon.
     */
    @Override
    public Icon getOpenIcon()
    {
        if (data instanceof UserInfoData)
            return ((UserInfoData)data).getIcon();
        if (data instanceof GroupFolderData)
            return ((GroupFolderData)data).getIcon();
        else
            return null;
    }

    @Override
    public Icon getClosedIcon()
    {
        return getOpenIcon();
    }

    @Override
    public Color getTextColor()
    {
        return null;
    }

    @Override
    public Font getFont()
    {
        return null;
    }

    @Override
    public String getLabel(JTree tree, boolean forEdit)
    {
        return data.toString();
    }

    Object data;
    ListItem colorLabel;
    ListItem textColorLabel;
    CustomCellValue parent;
    /**
     * ColorTreeModel.setValueAt sets this to true on any color edit, and nothing here clears it.
     */
    boolean modified;
    final ContactSelectionPanel owner;
}
