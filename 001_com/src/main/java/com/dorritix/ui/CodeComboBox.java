/*
 * Editable combo box whose typed text is capped at maxLength by a LengthLimitedDocument in its
 * text-field editor. The selected index is derived from the first model item whose text starts
 * with the typed text, and that match is highlighted in the popup list supplied by the renderer.
 * Each accepted edit fires a "UVCCodeComboBox.textChanged" property change. The combo listens to
 * itself and to its editor so that a replaced editor or document gets the limited document again.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.CompoundCellRenderer;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Enhanced combo box with built-in mapping renderer for codes/values.
 */
public class CodeComboBox extends ComboBase implements PropertyChangeListener,
    DocumentListener {

  /**
   * Built with the same maxLength; its list is the popup list that syncListSelection updates.
   */
  private CompoundCellRenderer renderer;

  /**
   * Upper bound on both the editor's text length and the length of a selected String item.
   */
  private final int maxLength;

  public CodeComboBox(int maxLength) {
    super();
    this.maxLength = maxLength;
    initialize();
  }

  public CodeComboBox(Object[] objects, int maxLength) {
    super(objects);
    this.maxLength = maxLength;
    initialize();
    // JComboBox selects the first item when built from an array, so the selection is cleared to
    // start empty.
    setSelectedItem(null);
  }

  private void initialize() {
    renderer = new CompoundCellRenderer(maxLength);
    setRenderer(renderer);
    setEditable(true);
    JTextField editor = (JTextField) this.getEditor().getEditorComponent();
    installLimitedDocument();
    // The editor listener catches a replaced "document", and the combo listener added next catches
    // a replaced "editor".
    editor.addPropertyChangeListener(this);

    addPropertyChangeListener(this);

    setFixedWidth(70);
    setMaxWidth(300);

  }

  public void addActionListener(ActionListener l) {
    // Filters the auto-added listeners inserted by the Substance UI
    String tokens = l.getClass().getName();
    // Listeners whose class name starts with the Substance combo UI prefix are dropped instead of
    // registered.
    if (tokens.startsWith("org.jvnet.substance.SubstanceComboBoxUI")) {
      return;
    }
    super.addActionListener(l);
  }

  public String getEnteredText() {
    JTextField editor = (JTextField) this.getEditor().getEditorComponent();
    return editor.getText();
  }

  public Object getSelectedItem() {
    Object result = super.getSelectedItem();
    if (result != null && result instanceof String) {
      // Longer strings are cut: with maxLength 4, "ABCDE" returns "ABCD"; a length of exactly 4
      // returns the same text.
      if (((String) result).length() >= maxLength) {
        return ((String) result).substring(0, maxLength);
      }
      return result;
    }
    return result;
  }

  /*
   * The selected index is the first item matching the entered text.
   */
  public int getSelectedIndex() {
    // Ignores the model's own selection; the index always comes from the editor text.
    return findMatchingIndex();
  }

  /**
   * Linear scan returning the first element whose toString starts with the typed text. With items
   * "A10" and "A20", typing "A2" gives 1. Empty text, a missing editor or no match gives -1.
   */
  public int findMatchingIndex() {
    if (getEditor() == null || getEditor().getEditorComponent() == null) {
      return -1;
    }
    String text = getEnteredText();
    if (text == null || text.length() == 0) {
      return -1;
    }

    int max = dataModel.getSize();
    for (int i = 0; i < max; i++) {
      Object value = dataModel.getElementAt(i);
      if (null != value && value.toString().startsWith(text)) {
        return i;
      }
    }
    return -1;
  }

  public void syncListSelection(JList list) {
    if (!isEditable()) {
      // getSelectedIndex delegates to findMatchingIndex, so this branch also matches on the typed
      // text.
      int index = getSelectedIndex();
      if (index == -1) {
        list.clearSelection();
      } else {
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
      }
      return;
    }

    // editable: match the entered text directly
    int index = findMatchingIndex();
    if (index == -1) {
      list.clearSelection();
    } else {
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
    }
  }

  public void firePopupMenuWillBecomeVisible() {
    super.firePopupMenuWillBecomeVisible();
    // Once the popup is about to show, its list is synced to highlight the current match.
    updateFromRenderer();
  }

  private void updateFromRenderer() {
    if (renderer != null && renderer.getList() != null) {
      syncListSelection(renderer.getList());
    }
  }

  public void changedUpdate(DocumentEvent event) {
    // Edits that leave the document longer than maxLength are not reported; removals below always
    // fire, since they only shorten the text.
    if (event.getDocument().getLength() <= maxLength) {
      updateFromRenderer();
      firePropertyChange("UVCCodeComboBox.textChanged", false, true);
    }

  }

  public void insertUpdate(DocumentEvent event) {
    if (event.getDocument().getLength() <= maxLength) {
      updateFromRenderer();
      firePropertyChange("UVCCodeComboBox.textChanged", false, true);
    }

  }

  public void removeUpdate(DocumentEvent event) {
    firePropertyChange("UVCCodeComboBox.textChanged", false, true);
  }

  private void installLimitedDocument() {
    JTextField editor = (JTextField) this.getEditor().getEditorComponent();
    // The new document gets this combo as its listener; the old document's registration is not
    // carried over.
    editor.setDocument(new LengthLimitedDocument(maxLength, true));
    editor.getDocument().addDocumentListener(this);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if ("editor".equals(evt.getPropertyName())) {
      if (getEditor() != null) {
        installLimitedDocument();
      }
    } else if ("document".equals(evt.getPropertyName())) {
      // installLimitedDocument itself fires another "document" event, and this type check stops
      // that event from reinstalling again.
      if (!(evt.getNewValue() instanceof LengthLimitedDocument)) {
        installLimitedDocument();
      }
    }

  }

}
