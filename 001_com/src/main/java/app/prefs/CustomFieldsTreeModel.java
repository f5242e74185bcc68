/*
 * Holds the editable tree of custom-field tabs and their fields for the custom fields panel. The
 * root holds tab nodes, and each tab holds field nodes that point back to it through parentTab.
 * loadFromXml builds the tabs and fields from a field template document and keeps that document,
 * so applyTemplate can later swap in a new template root and serialize the result. The add,
 * remove, move and setValueAt edits change the sub-item lists directly and set modified, and many
 * call reloadTree so the view redraws, expands and selects the edited node. New field IDs are
 * checked for uniqueness across every tab before they are stored.
 */
package app.prefs;

import app.contacts.FieldsForm;
import app.contacts.FormField;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.table.model.BaseTreeModel;
import com.dorritix.table.model.TreeColumnModel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CustomFieldsTreeModel extends BaseTreeModel
{
    /**
     * Column 0 is the node's caption, column 1 a field's ID, and column 2 a tab's hidden flag
     * shown as a checkbox; getColumnCount drops column 2 when moduleIndex is 5 or more.
     */
    final ColumnInfo[] columns =
    {
            new ColumnInfo("Resources/LocaleInfo", "Name", 200, 10, true), //0 - field name
            new ColumnInfo("Resources/LocaleInfo", "Field_ID", 100, 10, true), //1  ID
            new ColumnInfo("Resources/LocaleInfo", "AddCustomPanelToMain", 100, 0, true),
    };

    final CustomFieldsPanel panel;
    /**
     * Set by every edit that changes the tree; nothing in this class clears it.
     */
    boolean modified = false;
    /**
     * Tab just added by addCustomTab; the next getValueAt call for it clears this and starts
     * editing its name.
     */
    private ThemeNode pendingNode;
    /**
     * Parsed document from loadFromXml; applyTemplate replaces rootElement inside it, and returns
     * its input unchanged while rootElement is still null.
     */
    private Document document = null;
    private Element rootElement = null;

    CustomFieldsTreeModel (CustomFieldsPanel panel)
    {
        super(new ThemeNode(0, "Root", 0));
        this.panel = panel;
        pendingNode = null;
    }

    void reloadTree(Object topNode)
    {
        // Fires a structure change from the root so the view rebuilds, then expands rows; the loop
        // rereads getRowCount on each pass, so rows revealed by expanding a tab are expanded too.
        panel.fieldModel.fireTreeStructureChanged(panel.fieldModel,
                new Object[]{panel.fieldModel.getRoot()}, null, null);
        for (int i = 0; i < panel.fieldTree.getTree().getRowCount(); i++)
            panel.fieldTree.getTree().expandRow(i);
        // Selects the full root-to-node path built by getChildren, so the edited node stays
        // highlighted after the rebuild.
        if (topNode != null)
            panel.fieldTree.setSelectedNodes(getChildren(topNode, 0));
    }

    synchronized void removeNode (ThemeNode node)
    {
        modified = true;
        ((ThemeNode) node.getParent()).getSubItems().remove(node);
    }

    synchronized void removeField (FieldNode field)
    {
        modified = true;
        field.parentTab.getSubItems().remove(field);
    }

    /**
     * Moves a tab or field one step and returns false when it cannot move. Inside a tab the item
     * swaps with its neighbor. A field already first moving up, or last moving down, is removed
     * from its tab and appended to the end of the previous or next tab instead. A tab at either
     * edge does not move. Example: moving down the last field of the first of three tabs appends
     * it to the second tab and updates its parentTab.
     */
    synchronized boolean moveItem (Object value, boolean up)
    {
        modified = true;
        ThemeNode tab = (value instanceof FieldNode) ? ((FieldNode) value).parentTab :
                (ThemeNode) ((ThemeNode) value).getParent();
        // Keeps the original tab, because tab may be replaced below by the neighboring one;
        // comparing the two tells a swap from a move across tabs.
        ThemeNode parentTab = tab;
        int index = tab.getSubItems().indexOf(value);
        if (up && (index == 0))
        {
            if (value instanceof FieldNode)
            {
                // From here index is the tab's position among the root's tabs; the first tab has
                // no previous tab to take the field.
                index = getRootNode().getSubItems().indexOf(tab);
                if (index == 0) return false;
                tab = (ThemeNode) (getRootNode().getSubItems().get(index - 1));
            }
            else return false;
        }
        if ((!up) && (index == tab.getSubItems().size() - 1))
        {
            if (value instanceof FieldNode)
            {
                index = getRootNode().getSubItems().indexOf(tab);
                if (index == getRootNode().getSubItems().size() - 1) return false;
                tab = (ThemeNode) (getRootNode().getSubItems().get(index + 1));
            }
            else return false;
        }

        int newIndex = index;
        if (up)
            newIndex--;
        else
            newIndex++;

        Object oldItem;
        if (value instanceof FieldNode)
        {
            // Same tab: the two slots are exchanged with set rather than removed and reinserted,
            // so no other item shifts.
            if (parentTab == tab)
            {
                FieldNode item = (FieldNode) value;
                oldItem = parentTab.getSubItems().get(newIndex);
                parentTab.getSubItems().set(newIndex, item);
                parentTab.getSubItems().set(index, oldItem);
            }
            else
            {
                FieldNode field = (FieldNode) (value);
                parentTab.getSubItems().remove(field);
                // parentTab must follow the list change, because removeField and later moves use
                // it to find the owning list.
                field.parentTab = tab;
                tab.getSubItems().add(field);
            }
        }
        else
        {
            ThemeNode item = (ThemeNode) value;
            oldItem = parentTab.getSubItems().get(newIndex);
            parentTab.getSubItems().set(newIndex, item);
            parentTab.getSubItems().set(index, oldItem);
        }
        return true;
    }

    public ThemeNode getRootNode ()
    {
        return (ThemeNode) getRoot();
    }

    /**
     * Appends a tab named Custom, reloads with it selected, then marks it pending so getValueAt
     * opens its name for editing.
     */
    synchronized void addCustomTab ()
    {
        modified = true;
        ArrayList<ThemeNode> children = getRootNode().getSubItems();
        ThemeNode newTab = new ThemeNode(0, "Custom", 0, getRootNode());
        children.add(newTab);
        reloadTree(newTab);
        pendingNode = newTab;
    }

    /**
     * Appends the field at the end of the tab and returns its node; no reload is done here.
     */
    synchronized FieldNode addField (FormField field, ThemeNode tab)
    {
        modified = true;
        ArrayList children = tab.getSubItems();
        FieldNode node = new FieldNode(panel, field, tab);
        children.add(node);
        return node;
    }

    /**
     * Builds the path from the root down to parent by walking up and counting depth, then filling
     * the array from the end. Example: for a field, level goes 1 at the field, 2 at its tab, 3 at
     * the root; when the root's parent is null a 3-slot array is made and filled as root at 0, tab
     * at 1, field at 2. Called with null and level 0 it returns null.
     */
    @Override
    public Object[] getChildren (Object parent, int level)
    {
        Object[] children;
        if (parent == null)
        {
            if (level == 0)
                return null;
            children = new Object[level];
        }
        else
        {
            ++level;
            Object superParent;
            if (parent instanceof FieldNode)
                superParent = ((FieldNode) parent).getParent();
            else
                superParent = ((ThemeNode) parent).getParent();
            children = getChildren(superParent, level);
            children[children.length - level] = parent;
        }
        return children;
    }

    @Override
    public int getColumnCount ()
    {
        if (panel.moduleIndex < 5) return columns.length;
        return columns.length - 1;
    }

    @Override
    public String getColumnName (int col)
    {
        return columns[col].toString();
    }

    @Override
    public Class getColumnClass (int columnIndex)
    {
        if (columnIndex == 0) return TreeColumnModel.class;
        if (columnIndex == 2) return Boolean.class; //check box
        else return String.class;
    }

    /**
     * Nothing is editable offline; fields allow every column, tabs every column except the ID.
     */
    @Override
    public synchronized boolean isCellEditable (Object nodeObj, int columnIndex)
    {
        if (panel.globalPool.isWorkingOffline()) return false;
        if (nodeObj instanceof FieldNode) return true;
        return (columnIndex != 1);
    }

    String getTableTitle ()
    {
        return "Custom Fields Table";
    }

    /**
     * Returns the template as given when nothing was loaded, null when it cannot be parsed or
     * lacks the template element, and otherwise the loaded document serialized with its root
     * element replaced by the template's.
     */
    String applyTemplate (String template)
    {
        if (rootElement == null) return template;
        Document doc = FieldsForm.parseDocument(template);
        if (doc == null) return null;
        Element newElement = FieldsForm.findElementByName(doc, "UVCFieldTemplate1.0");
        if (newElement == null) return null;

        // importNode copies the element into document, since DOM refuses to insert a node that
        // belongs to another document.
        newElement = (Element) document.importNode(newElement, true);
        document.replaceChild(newElement, rootElement);
        rootElement = newElement;

        StringWriter stringWriter = new StringWriter();
        try
        {
            DOMSource domSrc = new DOMSource(document);
            StreamResult result = new StreamResult(stringWriter);
            TransformerFactory transfFactory = TransformerFactory.newInstance();
            Transformer transformer = transfFactory.newTransformer();
            // A default Transformer writes the whole document, not only the new element, to the
            // string.
            transformer.transform(domSrc, result);
        }
        catch (Throwable ex)
        {
            UVCLogger.logException(ex, "CustomFieldsPanel.saveData: ", true);
            return null;
        }
        return stringWriter.toString();
    }

    /**
     * Returns 0 when the text cannot be parsed or has no template element, otherwise 1. Tabs and
     * fields are appended to the root's current children.
     */
    synchronized int loadFromXml (String xml)
    {
        document = FieldsForm.parseDocument(xml);
        if (document == null) return 0;
        rootElement = FieldsForm.findElementByName(document, "UVCFieldTemplate1.0");
        if (rootElement == null) return 0;
        NodeList tabs = rootElement.getChildNodes();
        for (int i = 0; i < tabs.getLength(); i++)
        {
            if (!(tabs.item(i) instanceof Element)) continue;
            Node tab = tabs.item(i);
            if (!tab.getNodeName().equals("Tab")) continue;
            NamedNodeMap map = tab.getAttributes();
            Node nameAttr = map.getNamedItem("Name");
            Node attr = map.getNamedItem("Type");
            if (nameAttr == null) continue;
            ThemeNode tabNode = new ThemeNode(0, nameAttr.getNodeValue(), 0, getRootNode());
            // A tab whose Type is Main, matched ignoring case, loads as hidden; tabs without a
            // Name attribute are skipped along with their fields.
            tabNode.hidden = ((null != attr) && "Main".equalsIgnoreCase(attr.getNodeValue()));
            getRootNode().getSubItems().add(tabNode);

            NodeList fields = tab.getChildNodes();
            for (int j = 0; j < fields.getLength(); j++)
            {
                if (!(fields.item(j) instanceof Element)) continue;
                Node field = fields.item(j);
                if ((!field.getNodeName().equals("Field")) && (!field.getNodeName().equals("CustomField")))
                    continue;
                FormField fieldData = FieldsForm.parseField(field);
                // Fields that FieldsForm cannot parse are dropped without notice.
                if (fieldData == null) continue;
                tabNode.getSubItems().add(new FieldNode(panel, fieldData, tabNode));
            }
        }
        return 1;
    }

    @Override
    public Object getValueAt (Object nodeObj, int columnIndex)
    {
        if (nodeObj == null) return null;
        if (nodeObj instanceof ThemeNode)
        {
            // One-shot: clearing pendingNode first stops repeated repaints from reopening the
            // editor, and invokeLater runs the edit after the current paint pass, on the selected
            // row that reloadTree set.
            if (pendingNode == nodeObj)
            {
                pendingNode = null;
                // start editing the name of the newly added tab
                SwingUtilities.invokeLater(() ->
                {
                    panel.fieldTree.editCellAt(panel.fieldTree.getSelectedRow(),
                            panel.fieldTree.convertColumnIndexToView(0));
                    Component comp = panel.fieldTree.getEditorComponent();
                    if (comp == null) return;
                    comp.requestFocus();
                    if (comp instanceof JTextField) ((JTextField) comp).selectAll();
                });
            }
            // For tabs, column 0 returns the node itself for the tree renderer, column 2 its
            // hidden flag, and any other column null.
            if (columnIndex == 0) return nodeObj;
            if (columnIndex == 2) return ((ThemeNode) nodeObj).hidden;
            return null;
        }
        FieldNode field = (FieldNode) (nodeObj);
        switch (columnIndex)
        {
            case (0):
                return new ListItem(field.fieldData.caption, null, null);
            case (1):
                return field.fieldData.name;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt (Object aValue, Object nodeObj, int columnIndex)
    {
        if (nodeObj instanceof ThemeNode)
        {
            ThemeNode node = (ThemeNode) nodeObj;
            if (columnIndex == 0)
            {
                String newCaption = aValue.toString();
                // Empty or unchanged captions are ignored without marking the model modified;
                // longer ones keep their first 50 characters, so a 60-character name is cut by 10.
                if ((newCaption.length() == 0) || newCaption.equals(node.toString())) return;
                modified = true;
                node.text = newCaption;
                if (node.text.length() > 50) node.text = node.text.substring(0, 50);
                reloadTree(nodeObj);
            }
            else if (columnIndex == 2)
            {
                Boolean hidden = (Boolean) aValue;
                // Unchanged values return early so modified is set only on a real change.
                if (hidden.equals(node.hidden)) return;
                modified = true;
                node.hidden = hidden;
                reloadTree(nodeObj);
            }
            return;
        }
        FieldNode field = (FieldNode) (nodeObj);
        switch (columnIndex)
        {
            case (0):
                String newCaption = aValue.toString();
                if ((newCaption.length() == 0) || newCaption.equals(field.fieldData.caption)) break;
                modified = true;
                field.fieldData.caption = newCaption;
                if (field.fieldData.caption.length() > 50)
                    field.fieldData.caption = field.fieldData.caption.substring(0, 50);
                reloadTree(nodeObj);
                break;
            case (1):
                String newId = aValue.toString();
                if (newId.length() > 10) newId = newId.substring(0, 10);
                // IDs must be unique across all tabs; a duplicate shows an error and keeps the old
                // value. The check uses the text already cut to 10 characters.
                if (!isFieldIdUnique(field.fieldData, newId))
                {
                    OptionDialogPane.showDialogSimple(panel, panel.resources.getString("Field_ID_already_exists!"),
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
                    break;
                }
                modified = true;
                field.fieldData.name = newId;
                if (field.fieldData.name.length() > 10)
                    field.fieldData.name = field.fieldData.name.substring(0, 10);
                break;
            // Fields have no value in column 2, so an edit there changes nothing.
            case 2:
                break;
        }
    }

    /**
     * Passing the edited field's own data skips that field, so keeping its current ID counts as
     * unique; passing null compares against every field.
     */
    boolean isFieldIdUnique (FormField field, String newId)
    {
        for (Object tab : getRootNode().getSubItems())
        {
            for (FieldNode node : (ArrayList<FieldNode>) ((ThemeNode) tab).getSubItems())
            {
                if ((node.fieldData != field) && (node.fieldData.name.equals(newId)))
                    return false;
            }
        }
        return true;
    }

    /**
     * Joins the last five digits of the user ID code, a dash, and a counter, and retries with the
     * next counter until the ID is unique. Example: code 1234567, 8 tree rows and 2 tabs give
     * first candidate 34567-7, because 1 + 8 - 2 = 7; if that exists, 34567-8 is tried next.
     */
    String generateFieldId ()
    {
        int i = 1;
        while (true)
        {
            String userID = Integer.toString(panel.globalPool.getUserIDCode());
            if (userID.length() > 5) userID = userID.substring(userID.length() - 5);
            String newId = userID + '-' + Integer.toString(i + panel.fieldTree.getRowCount() - getRootNode().getSubItems().size());
            i++;
            if (isFieldIdUnique(null, newId)) return newId;
        }
    }
}
