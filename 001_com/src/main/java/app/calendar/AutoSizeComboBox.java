/*
 * A combo box with a fixed width set by the caller: its preferred, minimum and maximum sizes all
 * report that width plus insets, so layouts cannot stretch or shrink it. setUI picks the UI class
 * from the current look-and-feel ID. The fallback UI stores its popup in the public popup field.
 * While the combo is editable, getSelectedIndex reads that popup's list. syncSelection copies the
 * combo's selection, or a prefix match of the typed text, into a given list. getAdjustedSize only
 * grows the remembered minimum width, which only setMinWidth can lower.
 */
package app.calendar;

import com.dorritix.ui.ComboBase;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

public class AutoSizeComboBox extends ComboBase {
    private int minWidth = 0;
    public BasicComboPopup popup;
    private int preferredWidth = 70;

    public AutoSizeComboBox() {
    }

    public AutoSizeComboBox(Object[] items) {
        super(items);
    }

    /**
     * The ui argument is ignored, and the look-and-feel ID chooses the UI. For Aqua a UI class is
     * loaded by name through the class loader. Any failure there, including a missing class, falls
     * back to FallbackComboBoxUI, as do unknown looks.
     */
    @Override // javax.swing.JComboBox
    public void setUI(ComboBoxUI ui) {
        String laf = UIManager.getLookAndFeel().getID();
        if (laf.equals("Windows")) {
            super.setUI(new WindowsLookComboBoxUI(this));
        } else if (laf.equals("Motif")) {
            super.setUI(new MotifLookComboBoxUI(this));
        } else if (laf.equals("Aqua")) {
            try {
                super.setUI((ComboBoxUI) getClass().getClassLoader().loadClass("com.dorritix.SteppedAquaComboBoxUI").newInstance());
            } catch (Throwable th) {
                super.setUI(new FallbackComboBoxUI(this));
            }
        } else {
            super.setUI(new FallbackComboBoxUI(this));
        }
    }

    public void setPreferredWidth(int width) {
        this.preferredWidth = width;
    }

    /**
     * Maximum and minimum both equal the preferred size, pinning the combo to one size.
     */
    @Override // java.awt.Component
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override // javax.swing.JComponent
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Keeps the superclass height but replaces its width with preferredWidth plus the left and
     * right insets, and caps the height at 60. Example: width 70 with 2-pixel insets gives 74.
     */
    @Override // javax.swing.JComponent
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.width = this.preferredWidth;
        Insets i = getInsets();
        size.width += i.left + i.right;
        if (size.height > 60) {
            size.height = 60;
        }
        return size;
    }

    public void setMinWidth(int w) {
        this.minWidth = w;
    }

    /**
     * Ratchets minWidth up to the current width and never lowers it here. The height is the
     * current height.
     */
    @Override // com.dorritix.ui.ComboBase
    public Dimension getAdjustedSize() {
        Dimension d = getSize();
        if (this.minWidth < d.width) {
            this.minWidth = d.width;
        }
        return new Dimension(this.minWidth, d.height);
    }

    /**
     * While the combo is editable and a popup has been created, the highlighted row of the popup
     * list counts as the selection, not the model's selected item.
     */
    @Override // javax.swing.JComboBox
    public int getSelectedIndex() {
        if (!isEditable() || this.popup == null) {
            return super.getSelectedIndex();
        }
        return this.popup.getList().getSelectedIndex();
    }

    /**
     * When not editable, mirrors the selected index into list and clears the list at -1. When
     * editable, selects the first entry that starts with the typed text (case-sensitive), and
     * clears the list on empty text or no match.
     */
    public void syncSelection(JList list) {
        if (!isEditable()) {
            int index = getSelectedIndex();
            if (index == -1) {
                list.clearSelection();
                return;
            }
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            return;
        }
        String text = ((JTextField) getEditor().getEditorComponent()).getText();
        if (text == null || text.length() == 0) {
            list.clearSelection();
            return;
        }
        ListModel listModel = list.getModel();
        int size = listModel.getSize();
        int j = 0;
        // Elements are cast to String, so an editable combo's model must hold strings. Example:
        // entries Mon, Tue, Thu with text "T" select index 1.
        while (j < size && !((String) listModel.getElementAt(j)).startsWith(text)) {
            j++;
        }
        if (j == size) {
            list.clearSelection();
            return;
        }
        list.setSelectedIndex(j);
        list.ensureIndexIsVisible(j);
    }
}
