/*
 * Builds and serves the tree behind the folder color table: one row per user with that user's
 * group folders beneath it, and columns for name, background color and text color. buildRows reads
 * the owner panel's users and group folders, creates a ColorNode per record and keeps them in
 * userRows and groupRows. getCellValue maps nodes to cells, and beforeCompare writes edited colors
 * back into them. buildPath follows parent links to form root-first paths.
 */
package app.prefs;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.UserInfoData;
import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.h.treetable.AbstractTreeModel;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.h.treetable.TreeTableModel;
import com.dorritix.utils.LocaleUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

class ColorTableModel extends AbstractTreeModel {

    final TableColumnInfo columns[];
    private ArrayList userRows;
    private ArrayList groupRows;
    SortableListItem blankCell;
    final FolderColorPanel owner;

     ColorTableModel(FolderColorPanel panel) {
        super(new ParentNode("Root", null));
        owner = panel;

        // The first column title comes from the panel's strings; the other two pass a bundle path
        // and a key to TableColumnInfo.
        columns = (new TableColumnInfo[]{
            new TableColumnInfo(null, owner.strings.getString("User_Name"), 50, 0, true),
            new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Background_Color", 50, 0, true),
            new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Text_Color", 50, 0, true)
        });
        // Disabled empty cell returned in the color columns of rows without color data, such as
        // the root and the Tasks and Project Tasks headers.
        blankCell = new SortableListItem("", new ItemStyle(null, null), null);
        blankCell.style.enabled = false;
        userRows = new ArrayList();
        groupRows = new ArrayList();
     }

     ArrayList getUserRows() {
        return userRows;
     }

     ArrayList getGroupRows() {
         return groupRows;
     }

     public int getColumnCount() {
         return columns.length;
     }

     public String getColumnName(int column) {
        return columns[column].toString();
     }

     @Override
     public Class getColumnClass(int columnIndex) {
         // Column 0 is the tree. The others hold SortableListItem so the panel's color editor and
         // renderer apply.
         return columnIndex != 0 ? SortableListItem.class : TreeTableModel.class;
     }

     /**
      * A UserNode answers true for every column, a ColorNode for every column except 0, and any
      * other node false.
      */
     @Override
     public boolean isTreeColumn(Object node, int columnIndex) {
         if (node instanceof UserNode)
             return true;
         if (!(node instanceof ColorNode))
             return false;
         else
             return columnIndex != 0;
     }

     public ParentNode getRootNode() {
         return (ParentNode) getRoot();
     }

     /**
      * Recurses up the parent links, counting depth in size, allocates the array at the root's
      * null parent and fills it root first while unwinding. Example: group G under user U under
      * root R: buildPath(G,0) reaches buildPath(null,3), which allocates 3 slots; then R goes to
      * 3-3=0, U to 3-2=1 and G to 3-1=2. A null start with size 0 returns null.
      */
     public Object[] buildPath(Object aRoot, int size) {
         Object  treePath[];
         if (aRoot == null) {
         if (size == 0)
             return null;
         treePath = new Object[size];
         } else {
             // A ColorNode keeps its parent in its own field; any other node is cast to
             // ParentNode.
             treePath = buildPath(aRoot instanceof ColorNode ? ((ColorNode) aRoot).getParentNode() : ((ParentNode) aRoot).getParentNode(), ++size);
             treePath[treePath.length - size] = aRoot;
         }
         return treePath;
     }

     /**
      * Each user gets a ColorNode added to userRows, a UserNode returned as a top-level row, and
      * Tasks and Project Tasks subgroup nodes. Every group folder with a matching user code
      * becomes a ColorNode added to groupRows, whatever its type or the mode.
      */
     ArrayList buildRows(boolean buildUsers) {
         ArrayList nodes = new ArrayList();
         Iterator it = owner.users.iterator();
         for (; it.hasNext();) {
             UserInfoData info = (UserInfoData)it.next();
             Color c = info.getColor();
             Color tc = info.getTextColor();
             ItemStyle style = (new ItemStyle(c, null));
             style.enabled = false;
             ItemStyle textStyle = (new ItemStyle(tc, null));
             textStyle.enabled = false;
             // A null color shows the localized Default text; a set color shows an empty label,
             // with the color carried by the style.
             ColorNode userNode = new ColorNode(owner, info, new SortableListItem(c == null ? owner.strings.getString("Default") : "",
                         style, null), new SortableListItem(tc == null ? owner.strings.getString("Default") : "", textStyle, null), getRootNode());
             userRows.add(userNode);

             UserNode node = new UserNode(owner, userNode, getRootNode());
             nodes.add(node);
             ParentNode taskNode = new ParentNode(LocaleUtils.getString("Resources/LocaleInfo", "Tasks"), node);
             ParentNode proejectNode = new ParentNode(LocaleUtils.getString("Resources/LocaleInfo", "Project_Tasks"), node);

             Iterator grpFldrIt = owner.groupFolders.iterator();
             for (; grpFldrIt.hasNext();) {
                 GroupFolderData gData = (GroupFolderData)grpFldrIt.next();
                 if (gData.getUserCode() == info.getUserCode()) {
                     Color gc = gData.getColor();
                     Color gtc = gData.getTextColor();
                     ItemStyle gStyle = (new ItemStyle(gc, null));
                     gStyle.enabled = false;
                     ItemStyle gTextStyle = (new ItemStyle(gtc, null));
                     gTextStyle.enabled = false;
                     ColorNode gNode = new ColorNode(owner, gData, new SortableListItem((gc == null) ? owner.strings.getString("Default") : "", gStyle, null), new SortableListItem((gtc == null) ? owner.strings.getString("Default") : "", gTextStyle, null), node);

                     groupRows.add(gNode);
                     // Mode 1 puts calendar and default folders directly under the user, task
                     // folders under Tasks and project folders under Project Tasks. Mode 2 puts
                     // task folders under the user and project folders under Project Tasks. Other
                     // types, and all folders in other modes, stay out of the tree.
                     if (owner.mode == 1) {
                         if ((gData.getRecordType() == RecordType.CALENDAR) || (gData.getRecordType() == RecordType.DEFAULT))
                             node.getChildren().add(gNode);
                         else if (gData.getRecordType() == RecordType.TASK)
                             taskNode.getChildren().add(gNode);
                         else if (gData.getRecordType() == RecordType.PROJECT)
                             proejectNode.getChildren().add(gNode);
                     } else if (owner.mode == 2) {
                         if (gData.getRecordType() == RecordType.TASK) {
                             node.getChildren().add(gNode);
                         } else if (gData.getRecordType() == RecordType.PROJECT) {
                             proejectNode.getChildren().add(gNode);
                         }
                     }
                 }
             }
             // A subgroup header is attached only if it received at least one folder, so empty
             // headers never appear.
             if (taskNode.getChildren().size() > 0)
                 node.getChildren().add(taskNode);
             if (proejectNode.getChildren().size() > 0)
                 node.getChildren().add(proejectNode);
         }

         return nodes;
     }

     /**
      * A UserNode returns itself for the tree column and the cells of its wrapped ColorNode
      * elsewhere; a ColorNode returns its label and then its cells. Other nodes return themselves
      * in column 0 and blankCell elsewhere; columns past 2 give an empty string.
      */
     public Object getCellValue(Object node, int columnIndex) {
         if (node == null)
             return null;

         ColorNode cNode = null;

         if (node instanceof UserNode) {
             if (columnIndex == 0)
                 return node;
             cNode = ((UserNode) node).node;
         } else if (node instanceof ColorNode) {
             cNode = (ColorNode) node;
         } else
         if (columnIndex == 0)
             return node;
         else
             return blankCell;

         switch (columnIndex) {
         case 0:
             return cNode.toString();

         case 1:
             return cNode.backgroundCell;

         case 2:
             return cNode.textCell;
         }
         return "";
     }

     /**
      * Writes an edited color back into the node's cell and marks the row modified. A null color
      * shows "Default". Any column other than 1 updates the text cell. Values that are not
      * SortableListItem are ignored.
      */
     @Override
     public void beforeCompare(Object value, Object node, int columnIndex) {
         ColorNode cNode = null;

         if (node instanceof UserNode) {
             if (columnIndex == 0)
             return;
             cNode = ((UserNode)node).node;
         } else if (node instanceof ColorNode)
             cNode = (ColorNode)node;

         if (value instanceof SortableListItem) {
             // The chosen color arrives as the edited item's foreground color.
             Color fColor = (((SortableListItem) value).getForegroundColor());

             if (columnIndex == 1) {
                 cNode.backgroundCell.style.foreground = fColor;
                 cNode.backgroundCell.text = fColor == null ? owner.strings.getString("Default") : "";
             } else {
                 cNode.textCell.style.foreground = fColor;
                 cNode.textCell.text = fColor == null ? owner.strings.getString("Default") : "";
             }
             // Only set, never cleared, by this model.
             cNode.modified = true;
         }

     }


 }
