/*
 * Editable code combo box whose editor document is a MaxLengthDocument of maxLength characters and
 * whose list uses a SegmentedRenderer. Typing fires document events that select the first list
 * entry starting with the typed text and announce a "UVCCodeComboBox.textChanged" property change.
 * The selected index is derived from the editor text rather than from the model's selection.
 * Property listeners on the editor and on the combo reinstall the length-limited document whenever
 * the editor or its document is replaced.
 */
package com.dorritix.richtext;

import com.dorritix.h.renderer.SegmentedRenderer;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CodeComboBox extends FontSizeComboBox implements PropertyChangeListener, DocumentListener
{
    /**
     * Limit on editor length; also the truncation length in getSelectedItem, and the value passed
     * to the SegmentedRenderer.
     */
    private int maxLength;
    private SegmentedRenderer renderer;

    public CodeComboBox(int maxLength)
    {
        this.maxLength=maxLength;
        applyCellSize();

    }

    public CodeComboBox(Object[] items,int maxLength)
    {
        super(items);
        this.maxLength=maxLength;
        applyCellSize();
        // Clears the selection so the editor starts empty instead of showing the first item.
        setSelectedItem(null);
    }

    private void applyCellSize()
    {
        renderer = new SegmentedRenderer(maxLength);
        this.setRenderer(renderer);
        setEditable(true);
        JTextField editField = (JTextField)this.getEditor().getEditorComponent();
        // The document is installed before this class listens to the editor's property changes, so
        // this first replacement does not reach propertyChange.
        installDocument();
        editField.addPropertyChangeListener(this);
        this.addPropertyChangeListener(this);
        this.setFixedWidth(70);
        this.setSizeConstraint(300);
    }

    public void addActionListener(ActionListener l)
    {
        // Listeners whose class name starts with this Substance UI prefix are dropped, so that
        // look and feel's own action listener is never registered on this combo.
        if( l.getClass().getName().startsWith("org.jvnet.substance.SubstanceComboBoxUI") )
            return;
        super.addActionListener(l);
    }

    public String getEditorText()
    {
        return ((JTextField)this.getEditor().getEditorComponent()).getText();
    }

    public Object getSelectedItem()
    {
        Object item = super.getSelectedItem();

        if(item!=null && item instanceof String )
        {
            // With maxLength 4, "ABCDE" is returned as "ABCD"; shorter strings and non-strings are
            // returned unchanged.
            if (((String)item).length()>=maxLength)
                return ((String)item).substring(0,maxLength);
        }
        return item;
    }

    public int getSelectedIndex()
    {
        // The index comes from the editor text, not the model selection: it is the first item that
        // starts with the typed text, or -1.
        return findMatchIndex();
    }

    public int findMatchIndex()
    {
        if(getEditor()==null || getEditor().getEditorComponent()==null)
            return  -1;
        String text = getEditorText();

        if(text==null || text.length()==0)
            return -1;

        int size = this.dataModel.getSize();

        for(int i=0;i<size;i++)
        {
            // Items are read as strings and null entries are skipped. With items "AB12" and "AC34"
            // and text "AC", the loop returns 1; empty text returns -1 before the loop.
            String value = (String)dataModel.getElementAt(i);

            if(value==null)
                continue;

            if(value.startsWith(text))
                return i;
        }

        return -1;
    }

    public void selectMatch(JList list)
    {
        if(!isEditable())
        {
            int index = getSelectedIndex();
            if(index==-1)
            {
                list.clearSelection();
                return;
            }
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            return;
        }



        int index = findMatchIndex();
        if(index==-1)
        {
            list.clearSelection();
            return;
        }
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public void firePopupMenuWillBecomeVisible()
    {
        super.firePopupMenuWillBecomeVisible();

        // Highlights the matching row each time the popup opens, after the parent's popup
        // handling.
        updateSelection();
    }

    private void updateSelection()
    {
        // The renderer's list stays null until it has rendered, so no selection is attempted
        // before then.
        if(this.renderer!=null && renderer.getList()!=null) {

            selectMatch(renderer.getList());
        }
    }

    public void changedUpdate(DocumentEvent e) {


        // Selection and notification happen only while the text fits within maxLength.
        if (e.getDocument().getLength()<= maxLength) {
            updateSelection();
            firePropertyChange("UVCCodeComboBox.textChanged", false, true);

        }
    }

    public void insertUpdate(DocumentEvent e) {

        if (e.getDocument().getLength() <= maxLength) {
            updateSelection();
            firePropertyChange("UVCCodeComboBox.textChanged", false, true);
        }
    }

    public void removeUpdate(DocumentEvent e) {

        // Removal always notifies but does not move the list selection.
        firePropertyChange("UVCCodeComboBox.textChanged", false, true);
    }

    private void installDocument()
    {
        JTextField editField = (JTextField)this.getEditor().getEditorComponent();

        editField.setDocument(new MaxLengthDocument(maxLength, true));

        (editField).getDocument().addDocumentListener(this);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        if ("editor".equals(e.getPropertyName())) {
            if(getEditor()!=null)
                installDocument();


        } else if ("document".equals(e.getPropertyName())) {
            // This guard ends the loop: installing a MaxLengthDocument fires "document" again, and
            // that new value is left alone.
            if (!(e.getNewValue() instanceof MaxLengthDocument)) {
                installDocument();
            }
        }
    }

}
