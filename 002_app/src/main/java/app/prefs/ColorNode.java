/*
 * Wraps one user or group folder record as a tree-table row with two color cells, one for
 * background and one for text, plus a link to its parent node. The model creates these nodes,
 * writes edits into the cells and sets modified; the node supplies its own icon and returns null
 * for text color and font.
 */
package app.prefs;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TreeNodeStyle;
import com.dorritix.h.treetable.ChildNode;
import com.dorritix.h.treetable.ParentNode;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;

class ColorNode implements ChildNode, TreeNodeStyle {

    /**
     * User or group folder record; its toString supplies both the row label and the display text.
     */
    Object data;
    SortableListItem backgroundCell;
    SortableListItem textCell;
    ParentNode parentNode;
    boolean modified;
    final FolderColorPanel owner;

    ColorNode(FolderColorPanel thepanel, Object data, SortableListItem aBackgroundCellItem, SortableListItem atextCellItem,
              ParentNode parentNode) {
        super();
        owner = thepanel;
        this.data = data;
        this.backgroundCell = aBackgroundCellItem;
        this.textCell = atextCellItem;
        this.parentNode = parentNode;
        modified = false;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    public Object getNodeValue() {
        return this;
    }

    public ParentNode getParentNode() {
        return parentNode;
    }

    /**
     * Only UserInfoData and GroupFolderData supply an icon, and any other data gives null;
     * collapsed rows reuse the same icon.
     */
    public Icon getExpandedIcon() {
        if (data instanceof UserInfoData)
            return ((UserInfoData)data).getIcon();
        if (data instanceof GroupFolderData)
            return ((GroupFolderData)data).getIcon();
        else
            return null;
    }

    public Icon getCollapsedIcon() {
        return getExpandedIcon();
    }

    public Color getTextColor() {
        return null;
    }

    public Font getFont() {
        return null;
    }

    public String getDisplayText(JTree tree, boolean isselected) {
        return data.toString();
    }


}
