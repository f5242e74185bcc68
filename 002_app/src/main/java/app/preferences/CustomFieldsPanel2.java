/*
 * Models a custom-field template as a three-level tree for a two-column tree table: a root, tab
 * nodes under it and field nodes under each tab, showing each node's name or label and its field
 * ID. loadTemplate parses the template XML into that tree and keeps the parsed document and its
 * root element. serialize later swaps a new root element into that same document and writes the
 * whole document back out. The edit methods change the child lists directly and set the shared
 * modified flag, and refreshTree then updates the view and reselects a node. The add, remove and
 * move methods are synchronized on the model.
 */
package app.preferences;

import com.dorritix.h.treetable.AbstractTreeModel;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.h.treetable.TreeTableModel;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import app.prefs.CustomFieldsPlugin;
import app.prefs.FormField;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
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

class CustomFieldsPanel2 extends AbstractTreeModel
{
	CustomFieldsPanel2(CustomFieldsPanel parent)
    {
		// The root holds the tab nodes as its children, and each tab holds its field nodes.
		super(new TreeNode2(0, "Root", 0));
		
		this.parent = parent;
		
		// Two columns: the tab name or field label, 200 wide, and the field ID, 100 wide.
		columns = new TableColumnInfo[] {
				new TableColumnInfo(null, parent.strings.getString("Name"), 200, 10, true),
				new TableColumnInfo(null, parent.strings.getString("Field_ID"), 100, 10, true)
			};

		modified = false;
		document = null;
		templateRoot = null;
		customTab = null;
	}

	void refreshTree(Object node2Select) {
		Object[] treePath = {parent.template.getRoot()};
		parent.template.fireStructureChanged(parent.template, treePath, null, null);
		// getRowCount is read again on each pass, so rows exposed by an expansion are expanded too
		// and the whole tree ends up open.
		for ( int i = 0; i < parent.tree.getTree().getRowCount(); i++)parent.tree.getTree().expandRow(i);
		if ( node2Select != null) parent.tree.selectPath(getPathTo(node2Select, 0));
	}
	
	synchronized void removeTab(TreeNode2 node) {
		modified = true;
		TreeNode2 parentNode = (TreeNode2)node.getParent();
		// The tab's field nodes leave the tree with it.
		parentNode.getChildren().remove(node);
	}

	synchronized void removeField(FieldTreeNode node) {
		modified = true;
		node.tab.getChildren().remove(node);
	}

	// Moves a tab or field one place up or down; a field at the edge of its tab
	// moves into the neighbouring tab.
	synchronized boolean moveNode(Object node, boolean up) {
		modified = true;
		TreeNode2 parentNode;
		if ( node instanceof FieldTreeNode) parentNode = ((FieldTreeNode)node).tab;
		else parentNode = (TreeNode2)((TreeNode2)node).getParent(); 
	
		TreeNode2 targetParent = parentNode;
		int nodeIndex = parentNode.getChildren().indexOf(node);
		// A node already first in its list cannot move up within it. A field then goes to the
		// previous tab, and a tab returns false. The same holds for the last position and the next
		// tab when moving down.
		if ( up && nodeIndex == 0) {
			if ( node instanceof FieldTreeNode) {
				int iTabIndex = ((TreeNode2)getRootNode()).getChildren().indexOf(parentNode);
				if ( iTabIndex == 0) return false;
				targetParent = (TreeNode2)((TreeNode2)getRootNode()).getChildren().get(iTabIndex-1);
			} else return false;
		} else if ( !up && nodeIndex == parentNode.getChildren().size()-1) {
			if ( node instanceof FieldTreeNode) {
				int iTabIndex = ((TreeNode2)getRootNode()).getChildren().indexOf(parentNode);
				if ( iTabIndex == ((TreeNode2)getRootNode()).getChildren().size()-1) return false;
				targetParent = (TreeNode2)((TreeNode2)getRootNode()).getChildren().get(iTabIndex+1);
			} else return false;
		}
		int targetIndex = up ? nodeIndex - 1 : nodeIndex + 1;
		
		if ( node instanceof FieldTreeNode) {
			// Within one tab the field swaps places with its neighbour. For example, in [a,b,c],
			// moving b up gives nodeIndex 1 and targetIndex 0, so the list becomes [b,a,c].
			if ( parentNode == targetParent) {
				FieldTreeNode fieldNode1 = (FieldTreeNode)node;
				FieldTreeNode fieldNode2 = (FieldTreeNode)parentNode.getChildren().get(targetIndex);
				parentNode.getChildren().set(targetIndex, fieldNode1);
				parentNode.getChildren().set(nodeIndex, fieldNode2);
			} else {
				// Across tabs the field is appended to the end of the neighbouring tab. Its tab
				// reference is updated so that removeField and later moves act on the new tab.
				FieldTreeNode fieldNode = (FieldTreeNode)node;
				parentNode.getChildren().remove(fieldNode);
				fieldNode.tab = targetParent;
				targetParent.getChildren().add(fieldNode);
			}
		} else {
			TreeNode2 node1 = (TreeNode2)node;
			TreeNode2 node2 = (TreeNode2)parentNode.getChildren().get(targetIndex);
			parentNode.getChildren().set(targetIndex, node1);
			parentNode.getChildren().set(nodeIndex, node2);
		}
		return true;
	}
	
	public TreeNode2 getRootNode() {
		return (TreeNode2)getRoot();
	}

	synchronized void addCustomTab() {
		modified = true;
		ArrayList tabList = getRootNode().getChildren();
		TreeNode2 node2 = new TreeNode2(0, "Custom", 0, getRootNode()); 
		tabList.add(node2);
		refreshTree(node2);
		customTab = node2;
	}

	synchronized FieldTreeNode addField(FormField field, TreeNode2 tab) {
		modified = true;
		ArrayList fieldList = tab.getChildren();
		FieldTreeNode fieldNode = new FieldTreeNode(parent, field, tab); 
		fieldList.add(fieldNode);
		return fieldNode;
	}

	// Builds the path from the root down to the given node.
	public Object[] getPathTo(Object node2Find, int depth)
	{
		Object[] nodePath;
		
		if ( node2Find != null) {
			ParentNode parentNode;
			++depth;
			if ( node2Find instanceof FieldTreeNode) parentNode = ((FieldTreeNode)node2Find).getParent();
			else parentNode = ((TreeNode2)node2Find).getParent();
			nodePath = getPathTo(parentNode, depth);
			nodePath[nodePath.length-depth] = node2Find;  
		} else if ( depth == 0) return null;
		else nodePath = new Object[depth];
	
		return nodePath;
	}

	//	----------- AbstractTreeModel interface implementation -----------
	public int getColumnCount()
	{
		return columns.length;
	}

	public String getColumnName(int column)
	{
		return columns[column].toString();
	}

	@Override
	public Class getColumnClass(int column)
	{
		if ( column == 0 ) return TreeTableModel.class;
		else return String.class;
	}

	@Override
	public synchronized boolean isTreeColumn(Object node, int column)
	{
		// While working offline this returns false for every node and column.
		if ( parent.globalPool.isWorkingOffline()) {
			return false;
		}
		if ( node instanceof FieldTreeNode) {
			return true;
		} else return column == 0;
	}

	String getTableTitle() {
		return "Custom Fields Table";
	}

	String serialize(String saveTo) {
		// With no template loaded, the given XML is returned unchanged.
		if ( templateRoot == null) {
			return saveTo;
		}
		Document newTemplate = CustomFieldsPlugin.parseXml(saveTo);
		if ( newTemplate == null) return null;
		Element newRoot = CustomFieldsPlugin.findNamedElement(newTemplate, "UVCFieldTemplate1.0");
		if ( newRoot == null) return null;
		// The new root is deep-copied into the stored document and replaces the old root in place,
		// so nodes outside the root are kept. templateRoot then points to the copy, so a later
		// call replaces that copy in turn.
		newRoot = (Element)document.importNode(newRoot, true);
		document.replaceChild(newRoot, templateRoot);
		templateRoot = newRoot;
		
		StringWriter writer = new StringWriter();
		try {
			DOMSource source = new DOMSource(document);
		    StreamResult result = new StreamResult(writer);
		    TransformerFactory tFactory = TransformerFactory.newInstance();
			// A Transformer built with no stylesheet copies the DOM to text unchanged. Any failure
			// is logged and null is returned.
			Transformer transformer = tFactory.newTransformer();
		   	transformer.transform(source, result);
		} catch(Throwable e) {
   			UVCLogger.logException(e, "CustomFieldsPanel.saveData: ", true);
   			return null;
		}
	    return writer.toString();
	}
	
	/**
	 * Returns 1 on success, or 0 if the XML does not parse or lacks the root element. New tabs are
	 * appended after any tabs already under the root.
	 */
	synchronized int loadTemplate(String templateXml) {
		document = CustomFieldsPlugin.parseXml(templateXml);
		if ( document == null) return 0;
		templateRoot = CustomFieldsPlugin.findNamedElement(document, "UVCFieldTemplate1.0");
		if ( templateRoot == null) return 0;
		
		
		NodeList tabList = templateRoot.getChildNodes();
		for ( int i = 0; i < tabList.getLength(); i++) {
			// Text and comment nodes between the elements are skipped.
			if ( !(tabList.item(i) instanceof Element)) continue;
			Node tabItem = tabList.item(i);
			if ( !tabItem.getNodeName().equals("Tab")) {
				continue;
			}
			NamedNodeMap tabAttribMap = tabItem.getAttributes();
			Node tabNameNode = tabAttribMap.getNamedItem("Name");
			// A tab with no Name attribute is skipped along with all its fields.
			if ( tabNameNode == null) continue;
			TreeNode2 newTabNode = new TreeNode2(0, tabNameNode.getNodeValue(), 0, getRootNode());
			getRootNode().getChildren().add(newTabNode);
			
			NodeList children = tabItem.getChildNodes();
			for ( int j = 0; j < children.getLength(); j++) {
				if ( !(children.item(j) instanceof Element)) {
					continue;
				}
				Node fieldItem = children.item(j);
				if ( !fieldItem.getNodeName().equals("Field") && !fieldItem.getNodeName().equals("CustomField")) {
					continue;
				}
				FormField newField = CustomFieldsPlugin.parseField(fieldItem);
				// Fields that parseField cannot read are dropped.
				if ( newField != null) {
					newTabNode.getChildren().add(new FieldTreeNode(parent, newField, newTabNode));
				}
			}
		}
		
		return 1;
	}
	
	public Object getValueAt(Object node, int column)
	{
		if ( node == null) return null;
		
		if ( node instanceof TreeNode2) {
			// The new-tab marker is cleared before anything else, so editing is scheduled only
			// once, the first time the new tab's value is read.
			if ( customTab == node) {
				customTab = null;
   				SwingUtilities.invokeLater(new FieldEditStarter(this));
			}
			// Tab rows show a value only in the first column.
			if ( column == 0) return node;
			else return null;
		}
		
		FieldTreeNode fieldNode = (FieldTreeNode)node;
		switch ( column) {
		case 0:
			return new SortableListItem(fieldNode.field.label,  null, null); 
		case 1:
			return fieldNode.field.name;
		}
		
		return "";
	}

	@Override
	public void setValueAt(Object value, Object node, int column)
	{
		if ( node instanceof TreeNode2) {
			if ( column != 0) return;
			TreeNode2 tabNode = (TreeNode2)node;
			String newName = value.toString();
			// An empty or unchanged name is ignored and does not set modified. Longer names are
			// cut to 50 characters.
			if ( newName.length()==0 || newName.equals(tabNode.toString())) return;
			modified = true;
			tabNode.text = newName;
			if ( tabNode.text.length() > 50) {
				tabNode.text = tabNode.text.substring(0, 50);
			}
			refreshTree(node);
		} else {
			FieldTreeNode fieldNode = (FieldTreeNode)node;
			switch ( column) {
			case 0:
				String newLabel = value.toString();
				if ( newLabel.length()==0 || newLabel.equals(fieldNode.field.label)) return;
				modified = true;
				fieldNode.field.label = newLabel;
				if ( fieldNode.field.label.length() > 50) {
					fieldNode.field.label = fieldNode.field.label.substring(0, 50);
				}
				refreshTree(node);
				break;
			case 1:
				String newId = value.toString();
				// IDs are cut to 8 characters, so "ABCDEFGHIJ" becomes "ABCDEFGH".
				if ( newId.length() > 8) {
					newId = newId.substring(0, 8);
				}
				// Uniqueness is checked against the id already cut to 8 characters.
				if ( !isFieldIdAvailable(fieldNode.field, newId)) {
					// If the ID is already taken, an error dialog appears and the field keeps its
					// old ID.
					DialogUtils.showMessage(parent, parent.strings.getString("Field_ID_already_exists!"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
					return;
				}
				modified = true;
				fieldNode.field.name = newId;
				if ( fieldNode.field.name.length() > 8) {
					fieldNode.field.name = fieldNode.field.name.substring(0, 8);
				}
				break;
			}
		}
	}
	
	/**
	 * Scans every field in every tab. The given field is skipped by identity, so its own current
	 * ID counts as available. With a null field, every field is checked.
	 */
	boolean isFieldIdAvailable(FormField field, String id) {
		Iterator tabIter = getRootNode().getChildren().iterator();
		while ( tabIter.hasNext()) {
			TreeNode2 tabNode = (TreeNode2) tabIter.next();
			Iterator fieldIter = tabNode.getChildren().iterator();
			while ( fieldIter.hasNext()) {
				FieldTreeNode fieldNode = (FieldTreeNode) fieldIter.next();
				if ( fieldNode.field != field && fieldNode.field.name.equals(id)) return false;
			}
		}
		return true;
	}

	String generateFieldId() {
		int index = 1;
		// Tries numbers upward from the first candidate until an unused ID is found.
		while(true) {
			String code = Integer.toString(parent.globalPool.getUserIDCode());
			if ( code.length() > 5) code = code.substring(code.length()-5); 
			// For example, with user code 1234567, 7 rows and 2 tabs, the code becomes "34567" and
			// the first candidate is "34567-6", then "34567-7", and so on.
			String genId = code + '-' + Integer.toString(index+parent.tree.getRowCount()-getRootNode().getChildren().size());
			index++;
			if ( isFieldIdAvailable(null, genId)) {
				return genId;
			}
		}
	}

	final TableColumnInfo[] columns;
	/**
	 * Set by every edit in this model and never cleared here.
	 */
	boolean modified;
	final CustomFieldsPanel parent;
	/**
	 * Set by loadTemplate and kept for serialize to replace and write out.
	 */
	private Element templateRoot;
	private Document document;
	/**
	 * The tab just added by addCustomTab, waiting for its name cell to be put into editing.
	 */
	private TreeNode2 customTab;
}
