/*
 * Builds Swing form tabs from XML field templates and moves values between their controls and an
 * XML values document. buildTabs turns each Field or CustomField of a Tab into a FormField through
 * parseField and lays out its control with addFieldRow; all fields share one list, which also
 * takes caller-made fields from addFields. loadData copies each stored Value into the matching
 * field's text and then into its control. saveData reads the controls back, compares with that
 * text and edits or builds the document. Templates must be loaded before data, because values only
 * reach fields already in the list.
 */
package app.contacts;

import com.dorritix.richtext.CalendarField2;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.StyledRadioButton;
import com.dorritix.richtext.ThemedSeparator;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.layout.WrappingFlowLayout;
import com.dorritix.utils.NumberUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class FieldsForm {
    private JTabbedPane tabbedPane;
    /**
     * Every FormField the form fills and saves; template fields carry their tab panel in value,
     * which is how clearTabs finds them.
     */
    private ArrayList fields = new ArrayList();
    /**
     * Panels made by buildTabs, whether they went into the tabbed pane or into fieldsPanel.
     */
    private ArrayList tabPanels = new ArrayList();
    /**
     * Values document that saveData edits; when null, saveData starts a new one with a
     * UVCFields1.0 root.
     */
    private Document document = null;
    /**
     * Set by saveData when a stored value changed.
     */
    private boolean modified = false;
    private JPanel fieldsPanel;
    /**
     * Set by buildTabs only when a fieldsPanel was given.
     */
    private String mainTabName = null;
    
	  /**
	   * The fields of a tab of Type "Main" go into fieldsPanel, when one is given, instead of a tab
	   * of their own.
	   */
	  public FieldsForm(JTabbedPane tabbedPane, JPanel fieldsPanel) {
	    this.tabbedPane = tabbedPane;
	    this.fieldsPanel = fieldsPanel;
	  }
	  
	  /**
	   * Takes every template panel out of both containers and drops the fields built on them;
	   * fields added through addFields stay, since their value is not one of these panels.
	   */
	  public void clearTabs() {
	    for(Iterator i = this.tabPanels.iterator(); i.hasNext(); ) {
	      Component panel = (Component)i.next();
	      this.tabbedPane.remove(panel);
	      if (this.fieldsPanel != null)
	        this.fieldsPanel.remove(panel);
	    }
	    for (Iterator i = this.fields.iterator(); i.hasNext(); )
	      if (this.tabPanels.contains(((FormField)i.next()).value))
	        i.remove();
	    // Cleared last, because the field loop above needs the panel list to match fields.
	    this.tabPanels.clear();
	  }
	  
	  /**
	   * Keeps the parsed document, so a later saveData preserves Field elements of values this
	   * form has no field for.
	   */
	  public void loadTemplatesWithData(String[] definitions, String values) {
	    loadTemplates(definitions);
	    loadData(values, true);
	  }

	  /**
	   * Each definition is built on its own; one that does not parse adds nothing, and fields and
	   * tabs build up across calls until clearTabs.
	   */
	  public void loadTemplates(String[] definitions) {
	    if (definitions == null)
	      return;
	    for (int i = 0; i < definitions.length; i++)
	      buildTabs(definitions[i]);
	  }

	  /**
	   * Fields whose controls the caller made are filled and saved with the template fields.
	   */
	  public void addFields(List fields) {
	    this.fields.addAll(fields);
	  }

	  /**
	   * The name of the template's tab of Type "Main", or null when it has none.
	   */
	  public String getMainTabName() {
	    return this.mainTabName;
	  }

	  public void setFieldsEnabled(boolean enabled) {
	    for (Iterator i = this.fields.iterator(); i.hasNext(); ) {
	      FormField field = (FormField)i.next();
	      // Fields passed to addFields may have no control yet; those are skipped.
	      if (field.component == null)
	        continue;
	      field.component.setEnabled(enabled);
	      // Option groups are panels of buttons; the buttons follow the panel.
	      if (field.component instanceof JPanel)
	        for (int j = 0; j < field.component.getComponentCount(); j++)
	          field.component.getComponent(j).setEnabled(enabled);
	    }
	  }

	  /**
	   * Empties the controls and forgets the stored values and the values document, so the next
	   * saveData writes only what is entered from now on.
	   */
	  public void resetValues() {
	    // With no document, the next saveData builds a new root instead of editing the old one.
	    this.document = null;
	    for (Iterator i = this.fields.iterator(); i.hasNext(); ) {
	      FormField field = (FormField)i.next();
	      // Null text makes saveData treat a still-empty control as never stored, so it writes
	      // nothing for it.
	      field.setText(null);
	      if (field.component instanceof JTextField) {
	        ((JTextField)field.component).setText("");
	      } else if (field.component instanceof CalendarField2) {
	        ((CalendarField2)field.component).setDate(null);
	      } else if (field.component instanceof JCheckBox) {
	        ((JCheckBox)field.component).setSelected(false);
	      } else if (field.component instanceof FontSizeComboBox) {
	        ((FontSizeComboBox)field.component).setSelectedItem(null);
	      } else if (field.component instanceof JPanel) {
	        for (int j = 0; j < field.component.getComponentCount(); j++) {
	          AbstractButton button = (AbstractButton)field.component.getComponent(j);
	          // A radio button in a ButtonGroup cannot be deselected by setSelected(false), so the
	          // group's selection is cleared instead.
	          ButtonGroup group = ((javax.swing.DefaultButtonModel)button.getModel()).getGroup();
	          if (group != null)
	            group.clearSelection();
	          else
	            button.setSelected(false);
	        }
	      }
	    }
	  }
	  
	  /**
	   * With keepDocument the parsed values document is kept so saveData edits it in place, keeping
	   * Field elements this form does not know. Returns false when there are no values to load.
	   */
	  public boolean loadData(String values, boolean keepDocument) {
	    // Null for an empty string or XML that does not parse.
	    Document document = parseDocument(values);
	    // With keepDocument a failed parse also drops the kept document, so saveData then builds a
	    // new one.
	    if (keepDocument)
	      this.document = document;
	    if (document == null)
	      return false;
	    // Fields missing from the document keep their current text, and the loop below skips empty
	    // values, so their controls keep whatever they showed.
	    loadFieldValues(this.fields, findElementByName(document, "UVCFields1.0"));
	    for (Iterator i = this.fields.iterator(); i.hasNext(); ) {
	    	// Each field is guarded on its own, so one bad value is logged and the rest still
	    	// load.
	    	try {
		      FormField field = (FormField)i.next();
		      String value = field.getText();
		      if (value == null || value.length() == 0)
		        continue;
		      if (field.component instanceof JTextField) {
		    	((JTextField)field.component).setText(field.getText());
		      } else if (field.component instanceof com.dorritix.richtext.CalendarField2) {
		        // A DATEFIELD value is read as a date; DATETIMEFIELD and any other calendar field
		        // as a date and time.
		        Date date = field.fieldType == FieldType.DATEFIELD ? field.getDate() : field.getDateTime();
	    	    ((com.dorritix.richtext.CalendarField2)field.component).setDate(date);
		      } else if (field.component instanceof JCheckBox) {
		        ((JCheckBox)field.component).setSelected(field.getText().equals("1"));
		      } else if (field.component instanceof com.dorritix.richtext.FontSizeComboBox) {
		        if (field.fieldType == FieldType.EDITABLEDROPDOWN) {
		          ((com.dorritix.richtext.FontSizeComboBox)field.component).setSelectedItem(field.getText());
		        } else {
		          // The stored value is an option code, not a list position; text that is not a
		          // number becomes -1 before the lookup.
		          int index = field.findOptionIndex(NumberUtils.parseIntOrDefault(field.getText(), -1));
			      ((com.dorritix.richtext.FontSizeComboBox)field.component).setSelectedIndex(index);
		        }
		      } else if (field.component instanceof JPanel) {
		        int code = NumberUtils.parseIntOrDefault(field.getText(), -1);
		        if (code != -1) {
			      if (field.fieldType == FieldType.CHECKBOXOPTIONS) {
			        // the stored value is a bitmask of the selected option codes
			        for (int j = 0; j < 31; j++) {
			          if ((code & 0x01 << j) != 0) {
			        	int index = field.findOptionIndex(0x01 << j);
			        	// An unknown code or one past the built buttons is ignored.
			        	if (index != -1 && index < field.component.getComponentCount())
			              ((JCheckBox)field.component.getComponent(index)).setSelected(true);
			          }
			        }
			      } else {
			        int index = field.findOptionIndex(code);
			        if (index != -1 && index < field.component.getComponentCount())
			          ((JRadioButton)field.component.getComponent(index)).setSelected(true);
			      }
		        }
		      }
	    	} catch (Throwable t) {
	    		com.dorritix.utils.UVCLogger.logException(t, "FieldsForm: " + t, false);
	    	}
	    }
	    return true;
	  }
	  
	  /**
	   * True only when the last saveData call changed at least one stored value; each call resets
	   * it.
	   */
	  public boolean isChanged() {
	    return this.modified;
	  }
	  
	  /**
	   * Returns the whole values document as a string, or null when it cannot be built, the kept
	   * document lacks a UVCFields1.0 root, or no Field element remains.
	   */
	  public String saveData() {
	    Element root = null;
	    if (this.document == null) {
	      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	      // These settings match the factory used by parseDocument.
	      docBuilderFactory.setCoalescing(false);
	      docBuilderFactory.setIgnoringElementContentWhitespace(true);
	      try {
	        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        this.document = docBuilder.newDocument();
	        root = this.document.createElement("UVCFields1.0");
	        this.document.appendChild(root);
	      } catch (Throwable t) {
    		com.dorritix.utils.UVCLogger.logException(t, "FieldsForm: " + t, false);
	        return null;
	      } 
	    } else {
	      root = findElementByName(this.document, "UVCFields1.0");
	    } 
	    if (root == null)
	      return null;
	    // Reset on each call, so isChanged reports only this call.
	    this.modified = false;
	    for (Iterator i = this.fields.iterator(); i.hasNext(); ) {
	      String value;
	      FormField field = (FormField)i.next();
	      value = null;
	      if (field.component instanceof JTextField) {
	        value = ((JTextField)field.component).getText();
	      } else if (field.component instanceof com.dorritix.richtext.CalendarField2) {
	        value = ((com.dorritix.richtext.CalendarField2)field.component).getText();
		  } else if (field.component instanceof JCheckBox) {
			// An unchecked box writes "0" only when a value was stored before, so boxes never
			// ticked add no element.
			if (((JCheckBox)field.component).isSelected()) {
			  value = "1";
			} else if (field.getText() != null) {
			  value = "0";
			}
		  } else if (field.component instanceof com.dorritix.richtext.FontSizeComboBox) {
			if (field.fieldType == FieldType.EDITABLEDROPDOWN) {
		      // Reads the editor's own text field, so typed text counts even when not picked from
		      // the list.
		      value = ((JTextField)((com.dorritix.richtext.FontSizeComboBox)field.component).getEditor().getEditorComponent()).getText();
			} else {
			  int index = ((com.dorritix.richtext.FontSizeComboBox)field.component).getSelectedIndex();
			  if (index >= 0) {
		    	// The selected position is turned back into the option code, mirroring
		    	// findOptionIndex in loadData.
		    	value = Integer.toString(field.options[index].value);
			  }
			}
		  } else if (field.component instanceof JPanel) {
			if (field.fieldType != FieldType.CHECKBOXOPTIONS) {
			  for (int j = 0; j < field.component.getComponentCount(); j++) {
				// The first selected button wins; its position maps to the option at the same
				// index, since addFieldRow adds buttons in option order.
				if (((JRadioButton)field.component.getComponent(j)).isSelected()) {
				  value = Integer.toString(field.options[j].value);
				  break;
				}
			  }
			} else {
			  // Selected options' codes are ORed: ticking the options with codes 1 and 4 stores
			  // "5"; with none ticked nothing is written.
			  int code = 0;
			  for (int j = 0; j < field.component.getComponentCount(); j++) {
				if (((JCheckBox)field.component.getComponent(j)).isSelected())
				  code |= field.options[j].value;
			  }
			  if (code != 0)
				value = Integer.toString(code);
			}
		  } 
	      // Skipped only when the control is empty and the field never had stored text.
	      if (value != null && value.toString().length() != 0 || field.getText() != null) {
	        if (value == null) value = "";
	        // An unchanged value leaves the document and modified untouched.
	        if (value.equals(field.getText())) continue;
	        this.modified = true;
	        // The new text becomes the baseline the next saveData compares against.
	        field.setText(value.toString());
	        Element ele = findFieldElement(root, field.name);
	        // An emptied value removes its Field element instead of storing an empty Value.
	        if (field.getText().length() == 0) {
	          if (ele != null)
	            root.removeChild(ele);
	          continue;
	        } 
	        Element field_ele = this.document.createElement("Field");
	        field_ele.setAttribute("ID", field.name);
	        field_ele.setAttribute("Value", field.getText());
	        if (ele != null) {
	          // Replacing keeps the element's position in the document.
	          root.replaceChild(field_ele, ele);
	          continue;
	        } 
	        root.appendChild(field_ele);
	      } 
	    } 
	    // A document whose every value was cleared gives null rather than an empty root.
	    if (!root.hasChildNodes())
	      return null;
	    return nodeToString(this.document);
	  }

	  /**
	   * Serializes a document or one of its elements; null when writing fails.
	   */
	  public static String nodeToString(Node node) {
	    // Uses a default Transformer with no output properties set.
	    StringWriter sw = new StringWriter();
	    try {
	      DOMSource domSrc = new DOMSource(node);
	      StreamResult streamResult = new StreamResult(sw);
	      TransformerFactory tf = TransformerFactory.newInstance();
	      Transformer serializer = tf.newTransformer();
	      serializer.transform(domSrc, streamResult);
	    } catch (Throwable t) {
        	com.dorritix.utils.UVCLogger.logException(t, "FieldsForm: " + t, true);
	        return null;
	      }
	    return sw.toString();
	  }
	  
	  /**
	   * Reads one field's value from a UVCFields1.0 element. Text is cleared first so a false result
	   * never leaves an old value. Returns true as soon as a Field with the matching ID is found,
	   * even without a Value attribute; the first match wins.
	   */
	  public static boolean loadFieldValues(FormField field, Element root) {
	    field.setText("");
	    if (root == null)
	      return false;
	    // Only direct children of root are searched.
	    NodeList list = root.getChildNodes();
	    for (int i = 0; i < list.getLength(); i++) {
	      if (list.item(i) instanceof Element) {
	        Node ele = list.item(i);
	        if (ele.getNodeName().equals("Field")) {
	          NamedNodeMap attrs = ele.getAttributes();
	          Node attr = attrs.getNamedItem("ID");
	          if (attr != null) {
	            String name = attr.getNodeValue();
	            if (field.name.equals(name)) {
	              attr = attrs.getNamedItem("Value");
	              if (attr != null)
	                field.setText(attr.getNodeValue()); 
	              return true;
	            } 
	          } 
	        } 
	      } 
	    } 
	    return false;
	  }
	  
	  /**
	   * Gives each Field element's Value (of a UVCFields1.0 element) to the first field with that
	   * name; fields not listed keep their text, and a later duplicate ID overwrites an earlier one.
	   */
	  public static void loadFieldValues(List fields, Element root) {
	    if (root == null)
	      return;
	    NodeList list = root.getChildNodes();
	    for (int i = 0; i < list.getLength(); i++) {
	      if (list.item(i) instanceof Element) {
	        Node ele = list.item(i);
	        if (ele.getNodeName().equals("Field")) {
	          NamedNodeMap attrs = ele.getAttributes();
	          Node attr = attrs.getNamedItem("ID");
	          if (attr != null) {
	            String name = attr.getNodeValue();
	            // Only the first field with the name receives the value.
	            Iterator iter = fields.iterator();
	            while (iter.hasNext()) {
	              FormField field = (FormField)iter.next();
	              if (field.name.equals(name)) {
	                attr = attrs.getNamedItem("Value");
	                if (attr != null)
	                  field.setText(attr.getNodeValue()); 
	                break;
	              } 
	            } 
	          } 
	        } 
	      } 
	    } 
	  }
	  
	  /**
	   * Puts the tab title in row 0 and a separator in row 1, returning 2 so field rows start at
	   * row 2.
	   */
	  int addTabHeader(JPanel panel, String title) {
	    JLabel label = new SizedLabel(6);
	    label.setText(title);
	    label.setVerticalTextPosition(SwingConstants.BOTTOM);
	    GridBagConstraints cs = new GridBagConstraints();
	    cs.gridx = 0;
	    cs.gridy = 0;
	    cs.gridwidth = 2;
	    cs.anchor = GridBagConstraints.LINE_START;
	    cs.insets = new Insets(10, 10, 0, 0);
	    panel.add(label, cs);
	    cs = new GridBagConstraints();
	    cs.gridx = 0;
	    cs.gridy = 1;
	    cs.gridwidth = GridBagConstraints.REMAINDER;
	    cs.fill = GridBagConstraints.HORIZONTAL;
	    cs.insets = new Insets(10, 10, 10, 10);
	    panel.add(new ThemedSeparator(), cs);
	    return 2;
	  }
	  
	  /**
	   * Adds one field at grid row y and returns the rows used: 1 for each type handled, 0 for
	   * types past RADIOBUTTONOPTIONS, which add nothing. Sets field.component to the new control.
	   */
	  int addFieldRow(JPanel panel, FormField field, int y) {
	    GridBagConstraints cs = new GridBagConstraints();
	    JLabel label = null;
	    // Ordinals 0 to 8 (text to DROPDOWN) get a caption label in column 0 and their control in
	    // column 1; label stays null for the other types, which never use it.
	    if (field.fieldType.ordinal() <= FieldType.DROPDOWN.ordinal()) {
	      cs.insets = new Insets(10, 10, 0, 0);
	      cs.gridx = 0;
	      cs.gridy = y;
	      cs.gridwidth = 1;
          cs.fill = GridBagConstraints.NONE;
	      cs.anchor = GridBagConstraints.LINE_START;
	      label = new JLabel(field.caption);
	      panel.add(label, cs);
	      cs = new GridBagConstraints();
	      cs.insets = new Insets(10, 10, 0, 10);
	      cs.gridx = 1;
	      cs.gridy = y;
	      // Width 20 gives 200 pixels of padding and no fill; width 0 gives no padding and fill 2,
	      // which is HORIZONTAL.
	      cs.ipadx = field.columns * 10;
	      cs.gridwidth = GridBagConstraints.REMAINDER;
	      cs.fill = (field.columns == 0) ? 2 : 0;
	      cs.anchor = GridBagConstraints.LINE_START;
	    } 
	    // Ordinals 0 to 4 (text, number, email, URL, phone) all become a plain text field.
	    if (field.fieldType.ordinal() <= FieldType.PHONEFIELD.ordinal()) {
	      LimitedTextField text = new LimitedTextField();
	      text.setFixedWidth(0);
	      field.component = text;
	      label.setLabelFor(text);
	      panel.add(text, cs);
	      return 1;
	    } 
	    if (field.fieldType == FieldType.DATEFIELD || field.fieldType == FieldType.DATETIMEFIELD) {
	      CalendarField2 calendar = new CalendarField2();
	      calendar.setFixedWidth(0);
	      calendar.setTextMode(true);
	      // Only date-and-time fields parse leniently.
	      calendar.setParseLenient(field.fieldType == FieldType.DATETIMEFIELD);
	      label.setLabelFor(calendar);
	      field.component = calendar;
	      panel.add(calendar, cs);
	      return 1;
	    } 
	    if (field.fieldType == FieldType.EDITABLEDROPDOWN || field.fieldType == FieldType.DROPDOWN) {
	      FontSizeComboBox drop = new FontSizeComboBox(0);
	      drop.setEditable((field.fieldType == FieldType.EDITABLEDROPDOWN));
	      drop.setModel(new ObjectListModel(field.options, true));
	      // Starts with nothing selected, so an unset value shows blank.
	      drop.setSelectedItem(null);
	      label.setLabelFor(drop);
	      field.component = drop;
	      panel.add(drop, cs);
	      return 1;
	    } 
	    if (field.fieldType == FieldType.CHECKBOX) {
	      // A lone checkbox carries its caption itself, so it takes column 1 with no label.
	      cs = new GridBagConstraints();
	      cs.insets = new Insets(10, 10, 0, 10);
	      cs.gridx = 1;
	      cs.gridy = y;
	      cs.gridwidth = GridBagConstraints.REMAINDER;
	      cs.fill = GridBagConstraints.HORIZONTAL;
	      JCheckBox cb = new StyledCheckBox();
	      cb.setText(field.caption);
	      field.component = cb;
	      panel.add(cb, cs);
	      return 1;
	    } 
	    if (field.fieldType == FieldType.CHECKBOXOPTIONS || field.fieldType == FieldType.RADIOBUTTONOPTIONS) {
	      // Option groups span the row from column 0 with the caption as a titled border.
	      cs = new GridBagConstraints();
	      cs.insets = new Insets(10, 10, 0, 10);
	      cs.gridx = 0;
	      cs.gridy = y;
	      cs.ipadx = field.columns * 10;
	      cs.gridwidth = GridBagConstraints.REMAINDER;
	      cs.fill = (field.columns == 0) ? 2 : 0;
	      cs.anchor = GridBagConstraints.LINE_START;
	      LayoutPanel box = new LayoutPanel();
	      box.setLayout(new WrappingFlowLayout(3, 10, 5));
	      box.setBorder(new TitledBorder(field.caption));
	      ButtonGroup group = new ButtonGroup();
	      // Buttons are added in option order; loadData and saveData rely on button index
	      // equalling option index.
	      for (int j = 0; j < field.options.length; j++) {
	        AbstractButton button = null;
	        if (field.fieldType == FieldType.CHECKBOXOPTIONS) {
	          button = new StyledCheckBox();
	        } else {
	          button = new StyledRadioButton();
	          // Only radio buttons join the group; checkboxes stay independent.
	          group.add(button);
	        } 
	        button.setText(field.options[j].toString());
	        box.add(button);
	      } 
	      field.component = box;
	      panel.add(box, cs);
	      return 1;
	    } 
	    return 0;
	  }

	  
	  /**
	   * First direct Field child of root whose ID equals id, or null; root must not be null.
	   */
	  public static Element findFieldElement(Element root, String id) {
	    NodeList list = root.getChildNodes();
	    for (int i = 0; i < list.getLength(); i++) {
	      if (list.item(i) instanceof Element) {
	        Node ele = list.item(i);
	        if (ele.getNodeName().equals("Field")) {
	          NamedNodeMap attrs = ele.getAttributes();
	          Node attr = attrs.getNamedItem("ID");
	          if (attr != null) {
	            String name = attr.getNodeValue();
	            if (id.equals(name))
	              return (Element)ele; 
	          } 
	        } 
	      } 
	    } 
	    return null;
	  }
	  
	  /**
	   * Returns null for null or empty text and for anything that fails to parse, after logging
	   * it.
	   */
	  public static Document parseDocument(String xml) {
	    if (xml == null || xml.length() == 0)
	      return null;
	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    docBuilderFactory.setCoalescing(false);
	    docBuilderFactory.setIgnoringElementContentWhitespace(true);
	    try {
	      // no external entities or DTDs
	      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	      return docBuilder.parse(new InputSource(new StringReader(xml)));
	    } catch (Throwable t) {
	    	com.dorritix.utils.UVCLogger.logException(t, "FieldsForm: " + t, false);
	    } 
	    return null;
	  }
	  
	  public static Element findElementByName(Document document, String name) {
	    // A value that did not parse has no document.
	    if (document == null)
	      return null;
	    // Checks the document element and then its following siblings.
	    for (Element ele = document.getDocumentElement(); ele != null; ele = (Element)ele.getNextSibling()) {
	      if (ele.getNodeName().equals(name))
	        return ele; 
	    } 
	    return null;
	  }
	  
	  /**
	   * Reads a FormField from a template Field or CustomField element; returns null when there is
	   * no Uid.
	   */
	  public static FormField parseField(Node ele) {
	    FormField field = new FormField();
	    NamedNodeMap attrs = ele.getAttributes();
	    Node attr = attrs.getNamedItem("Uid");
	    if (attr != null)
	      field.name = attr.getNodeValue(); 
	    attr = attrs.getNamedItem("Title");
	    if (attr != null)
	      field.caption = attr.getNodeValue(); 
	    attr = attrs.getNamedItem("Type");
	    // A bad number here, or a Type past the enum, logs and stops reading the remaining
	    // attributes; options are still read.
	    try {
	      if (attr != null)
	        field.fieldType = FieldType.values()[Integer.parseInt(attr.getNodeValue())]; 
	      attr = attrs.getNamedItem("Width");
	      if (attr != null)
	        field.columns = Integer.parseInt(attr.getNodeValue()); 
	      attr = attrs.getNamedItem("NoPrint");
	      if (attr != null)
	        field.required = ("1".endsWith(attr.getNodeValue())); 
	      // The template editor writes a read-only field as XLayout="1".
	      attr = attrs.getNamedItem("XLayout");
	      if (attr != null)
	        field.readOnly = "1".equals(attr.getNodeValue());
	    } catch (Throwable t) {
	    	com.dorritix.utils.UVCLogger.logException(t, "FieldsForm: " + t, true);
	    } 
	    // Option codes already used in this field, to keep each one unique.
	    ArrayList codes = new ArrayList();
	    ArrayList options = new ArrayList();
	    NodeList list = ele.getChildNodes();
	    for (int i = 0; i < list.getLength(); i++) {
	      if (list.item(i) instanceof Element) {
	        Node option = list.item(i);
	        if (option.getNodeName().equals("Option") || option.getNodeName().equals("ObjectExtract")) {
	          attrs = option.getAttributes();
	          attr = attrs.getNamedItem("Uid");
	          // Without a readable Uid an option takes a code from i, its position among all child
	          // nodes including text, so the codes can skip numbers.
	          int code = -1;
	          if (attr != null)
	            code = NumberUtils.parseIntOrDefault(attr.getNodeValue(), -1); 
	          attr = attrs.getNamedItem("Name");
	          if (attr != null) {
	            if (code == -1)
	            	if (field.fieldType == FieldType.CHECKBOXOPTIONS)
	            		code = 0x01 << i;
	            	else code = i;
	            // Checkbox options stop at 30, keeping the bitmask within one int.
	            if (field.fieldType == FieldType.CHECKBOXOPTIONS && codes.size() >= 30)
	            	break;
	            // keep codes unique; checkbox options need a single bit each
	            while (codes.contains(Integer.valueOf(code)))
	            	if (field.fieldType == FieldType.CHECKBOXOPTIONS) {
	            		// A clashing checkbox code moves to the next bit, wrapping from bit 30 to
	            		// 1; other codes move up by 100, so two options with Uid 3 become 3 and
	            		// 103.
	            		code = code == 0x40000000 ? 1 : (code << 1);
	            	} else code += 100;
	            codes.add(Integer.valueOf(code));
	            // Options without a Name are skipped entirely.
	            options.add(new Option(code, attr.getNodeValue()));
	          } 
	        } 
	      } 
	    } 
	    field.options = (Option[])options.toArray(new Option[options.size()]);
	    return (field.name != null) ? field : null;
	  }
	  
	  /**
	   * Reads the templates without building any UI; returns null when none can be parsed or has
	   * the right root. value holds the tab name here.
	   */
	  public static ArrayList readTemplateFields(String[] definitions, boolean withColon) {
	    // Fields from all parsable templates go into one list, in template order.
	    if (definitions == null)
	      return null;
	    ArrayList fields = null;
	    for (int d = 0; d < definitions.length; d++) {
	    Document document = parseDocument(definitions[d]);
	    if (document == null)
	      continue; 
	    Element root = findElementByName(document, "UVCFieldTemplate1.0");
	    if (root == null)
	      continue;
	    // Stays null until a template with the right root is found.
	    if (fields == null)
	      fields = new ArrayList();
	    NodeList tabs = root.getChildNodes();
	    for (int i = 0; i < tabs.getLength(); i++) {
	      if (tabs.item(i) instanceof Element) {
	        Node tab = tabs.item(i);
	        // Tabs with no children, and tabs without a Name, add nothing.
	        if (tab.hasChildNodes() && tab.getNodeName().equals("Tab")) {
	          NamedNodeMap attrs = tab.getAttributes();
	          Node attr = attrs.getNamedItem("Name");
	          if (attr != null) {
	            String tabName = attr.getNodeValue();
	            NodeList list = tab.getChildNodes();
	            for (int j = 0; j < list.getLength(); j++) {
	              if (list.item(j) instanceof Element) {
	                Node child = list.item(j);
	                if (child.getNodeName().equals("Field") || 
	                  child.getNodeName().equals("CustomField")) {
	                  FormField field = parseField(child);
	                  if (field != null) {
	                	// With withColon every label gets a trailing colon, unlike in buildTabs.
	                	if (withColon && !field.caption.endsWith(":"))
	                		field.caption = field.caption + ':';
	                    // Here value is the tab name, not a panel.
	                    field.value = tabName;
	                    fields.add(field);
	                  } 
	                } 
	              } 
	            } 
	          } 
	        } 
	      } 
	    } 
	    }
	    return fields;
	  }

	  /**
	   * The first field with the name, or null.
	   */
	  public static FormField findField(List fields, String name) {
	    if (fields == null)
	      return null;
	    for (Iterator i = fields.iterator(); i.hasNext(); ) {
	      FormField field = (FormField)i.next();
	      if (field.name != null && field.name.equals(name))
	        return field;
	    }
	    return null;
	  }
	  
	  /**
	   * Returns false when the definition does not parse or has no UVCFieldTemplate1.0 root;
	   * otherwise adds a panel for each non-empty named Tab.
	   */
	  boolean buildTabs(String definition) {
	    Document document = parseDocument(definition);
	    if (document == null)
	      return false; 
	    Element root = findElementByName(document, "UVCFieldTemplate1.0");
	    if (root == null)
	      return false;
	    NodeList tabs = root.getChildNodes();
	    for (int i = 0; i < tabs.getLength(); i++) {
	      if (tabs.item(i) instanceof Element) {
	        Node tab = tabs.item(i);
	        if (tab.hasChildNodes() && tab.getNodeName().equals("Tab")) {
	          JPanel panel = null;
	          NamedNodeMap attrs = tab.getAttributes();
	          Node attr = attrs.getNamedItem("Name");
	          if (attr != null) {
	            String tabName = attr.getNodeValue();
	            panel = new LayoutPanel();
	            panel.setLayout(new GridBagLayout());
	            // Recorded so clearTabs can later remove the panel.
	            this.tabPanels.add(panel);
	            Node type = attrs.getNamedItem("Type");
	            // Without a fieldsPanel a Main tab becomes an ordinary tab.
	            if (this.fieldsPanel != null && type != null && "Main".equals(type.getNodeValue())) {
	              // The main tab's fields join the caller's own fields panel.
	              this.mainTabName = tabName;
	              this.fieldsPanel.add(panel);
	            } else
	            this.tabbedPane.addTab(tabName, panel);
	            // Fields start below the two header rows.
	            int y = 0 + addTabHeader(panel, tabName);
	            NodeList list = tab.getChildNodes();
	            for (int j = 0; j < list.getLength(); j++) {
	              if (list.item(j) instanceof Element) {
	                Node child = list.item(j);
	                if (child.getNodeName().equals("Field") || 
	                  child.getNodeName().equals("CustomField")) {
	                  FormField field = parseField(child);
	                  if (field != null) {
	                	// Only labelled types get the trailing colon; checkboxes and option groups
	                	// keep their caption as it is.
	                	if (field.fieldType.ordinal() <= FieldType.DROPDOWN.ordinal())
	                		if (!field.caption.endsWith(":"))
	                			field.caption = field.caption + ':';
	                    // Width 60 is treated as full width: 0 makes addFieldRow stretch the
	                    // control.
	                    if (field.columns == 60)
	                    	field.columns = 0;
	                    // Ties the field to its panel so clearTabs removes both together.
	                    field.value = panel;
	                    y += addFieldRow(panel, field, y);
	                    this.fields.add(field);
	                  }
	                }
	              } 
	            } 
	            // An empty panel taking all spare space in both directions keeps the field rows
	            // packed at the top left.
	            GridBagConstraints cs = new GridBagConstraints();
	            cs.gridx = 0;
	            cs.gridy = y;
	            cs.gridwidth = GridBagConstraints.REMAINDER;
	            cs.fill = GridBagConstraints.NONE;
	            cs.weightx = 1.0D;
	            cs.weighty = 1.0D;
	            panel.add(new LayoutPanel(), cs);
	          } 
	        } 
	      } 
	    } 
	    return true;
	  }
	  
	  /**
	   * Value of the first Text child (CDATA sections count, since they are Text nodes), or null
	   * when there is none.
	   */
	  public static String firstTextValue(Node ele) {
	    NodeList list = ele.getChildNodes();
	    for (int i = 0; i < list.getLength(); i++) {
	      Node node = list.item(i);
	      if (node instanceof Text)
	        return node.getNodeValue(); 
	    } 
	    return null;
	  }
}
