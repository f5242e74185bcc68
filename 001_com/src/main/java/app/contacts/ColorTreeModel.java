/*
 * Model behind the color tree table, with three columns for name, background color and text color.
 * A hidden root holds one UserGroupNode per contact, with that user's group records beneath it.
 * buildUserNodes produces the top-level nodes and records every ColorItemNode in userItems or
 * groupItems. getValueAt maps each row to its ColorItemNode's cells, and setValueAt writes an
 * edited color back into those cells and flags the node modified. getPathToRoot rebuilds paths
 * from the parent links.
 */
package app.contacts;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.LocaleUtils;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.table.model.BaseTreeModel;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.table.model.TreeColumnModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

class ColorTreeModel extends BaseTreeModel
{

    ColorTreeModel(ContactSelectionPanel p)
    {
        super(new CustomCellValue("Root", null));
        
        owner = p;
        // The first header comes from the panel's bundle, while the other two pass a resource path
        // and a key.
        columns = (new ColumnInfo[] {
            new ColumnInfo(null, p.bundle.getString("User_Name"), 50, 0, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Background_Color", 50, 0, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Text_Color", 50, 0, true)
        });
        // A single hidden, empty cell, returned for the color columns of rows that carry no
        // colors, such as the root and the folder nodes.
        rootItem = new ListItem("", new CellStyle(null, null), null);
        rootItem.style.visible = false;
        userItems = new ArrayList();
        groupItems = new ArrayList();
    }

    ArrayList getUserItems()
    {
        return userItems;
    }

    ArrayList getGroupItems()
    {
        return groupItems;
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columns[column].toString();
    }

    @Override
    public Class getColumnClass(int column)
    {
        if (column == 0)
            return TreeColumnModel.class;
        else
            return ListItem.class;
    }

    /**
     * User rows are editable in every column, and color rows only in the two color columns.
     * Anything else, such as a folder, is editable nowhere.
     */
    @Override
    public boolean isCellEditable(Object node, int column)
    {
        if (node instanceof UserGroupNode)
            return true;
        if (!(node instanceof ColorItemNode))
            return false;
        else
            return column != 0;
    }

    public CustomCellValue getRootNode()
    {
        return (CustomCellValue)getRoot();
    }

    /**
     * Recurses up the parent links while counting depth, allocates the array on reaching the null
     * above the root, and fills it on the way back down. For root R, user U and group G, depth
     * reaches 3, and then R lands at index 0, U at 1 and G at 2. A null node with depth 0 yields
     * null.
     */
    @Override
    public Object[] getPathToRoot(Object node, int depth)
    {
        Object path[];
        if (node == null)
        {
            if (depth == 0)
                return null;
            path = new Object[depth];
        } else
        {
            depth++;
            path = getPathToRoot(node instanceof ColorItemNode ? ((ColorItemNode) node).getParent() : ((CustomCellValue) (node)).getParent(), depth);
            path[path.length - depth] = node;
        }
        return path;
    }

    /**
     * Each call appends to userItems and groupItems. When a color is null, the cell text is the
     * localized Default; otherwise the text is empty and the style carries the color.
     */
    ArrayList buildUserNodes(boolean offline)
    {
        ArrayList nodeList = new ArrayList();
        for (UserInfoData data : (List<UserInfoData>) owner.contactList)
        {
            Color color = data.getColor();
            Color textColor = data.getTextColor();
            CellStyle style = new CellStyle(color, null);
            style.visible = false;
            CellStyle textStyle = new CellStyle(textColor, null);
            textStyle.visible = false;
            ColorItemNode node = new ColorItemNode(owner, data, new ListItem(color == null ? owner.bundle.getString("Default") : "", style, null), new ListItem(textColor == null ? owner.bundle.getString("Default") : "", textStyle, null), getRootNode());
            userItems.add(node);
            UserGroupNode userNode = new UserGroupNode(owner, node, getRootNode());
            nodeList.add(userNode);
            CustomCellValue tasks = new CustomCellValue(LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Tasks"), userNode);
            CustomCellValue projects = new CustomCellValue(LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Project_Tasks"), userNode);
            // Only groups whose user code matches this user's are placed under the user.
            for (GroupFolderData group : (List<GroupFolderData>) owner.groupList)
            {
                if (group.getUserCode() != data.getUserCode())
                    continue;
                Color groupColor = group.getColor();
                Color groupTextColor = group.getTextColor();
                CellStyle groupStyle = new CellStyle(groupColor, null);
                groupStyle.visible = false;
                CellStyle groupTextStyle = new CellStyle(groupTextColor, null);
                groupTextStyle.visible = false;
                ColorItemNode item = new ColorItemNode(owner, group, new ListItem(groupColor == null ? owner.bundle.getString("Default") : "", groupStyle, null), new ListItem(groupTextColor == null ? owner.bundle.getString("Default") : "", groupTextStyle, null), userNode);
                groupItems.add(item);
                // With groupCode 1, calendar and default groups sit directly under the user, task
                // groups go under the Tasks folder and project groups under the Project Tasks
                // folder. With groupCode 2, task groups sit directly under the user and project
                // groups go in the folder. Any other combination stays out of the tree but is
                // still listed in groupItems.
                if (owner.groupCode == 1)
                {
                    if (group.getRecordType() == RecordType.CALENDAR || group.getRecordType() == RecordType.DEFAULT)
                        userNode.getChildren().add(item);
                    else
                    if (group.getRecordType() == RecordType.TASK)
                        tasks.getChildren().add(item);
                    else
                    if (group.getRecordType() == RecordType.PROJECT)
                        projects.getChildren().add(item);
                } else
                if (owner.groupCode == 2)
                    if (group.getRecordType() == RecordType.TASK)
                        userNode.getChildren().add(item);
                    else
                    if (group.getRecordType() == RecordType.PROJECT)
                        projects.getChildren().add(item);
            }

            // A folder is attached only if it received at least one group.
            if (tasks.getChildren().size() > 0)
                userNode.getChildren().add(tasks);
            if (projects.getChildren().size() > 0)
                userNode.getChildren().add(projects);
        }

        return nodeList;
    }

    /**
     * In column 0, every row except a group row returns the node itself, and a group row returns
     * its text. For the color columns, a user row shows its wrapped item's cells, and a row
     * without an item shows rootItem.
     */
    @Override
    public Object getValueAt(Object node, int column)
    {
        if (node == null)
            return null;
        ColorItemNode item;
        if (node instanceof UserGroupNode)
        {
            if (column == 0)
                return node;
            item = ((UserGroupNode)node).item;
        } else
        if (node instanceof ColorItemNode)
            item = (ColorItemNode)node;
        else
        if (column == 0)
            return node;
        else
            return rootItem;
        switch (column)
        {
        case 0:
            return item.toString();

        case 1:
            return item.colorLabel;

        case 2:
            return item.textColorLabel;
        }
        // Any column past 2 gets an empty string.
        return "";
    }

    /**
     * Only a ListItem value changes anything. Its foreground becomes the new color, written to the
     * background cell for column 1 and to the text cell for any other column. The label text is
     * reset to Default when the color is null.
     */
    @Override
    public void setValueAt(Object val, Object node, int column)
    {
        ColorItemNode item = null;
        if (node instanceof UserGroupNode)
        {
            // The name column of a user row is never written.
            if (column == 0)
                return;
            item = ((UserGroupNode)node).item;
        } else
        if (node instanceof ColorItemNode)
            item = (ColorItemNode)node;
        if (val instanceof ListItem)
        {
            Color color = ((ListItem)val).getForeground();
            if (column == 1)
            {
                item.colorLabel.style.foreground = color;
                item.colorLabel.text = color == null ? owner.bundle.getString("Default") : "";
            } else
            {
                item.textColorLabel.style.foreground = color;
                item.textColorLabel.text = color == null ? owner.bundle.getString("Default") : "";
            }
            item.modified = true;
        }
    }

    final ContactSelectionPanel owner;
    final ColumnInfo columns[];
    private final ArrayList userItems;
    private final ArrayList groupItems;
    ListItem rootItem;

}
