package app.ui;

import com.dorritix.richtext.FontSizeComboBox;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A combo box with a fixed preferred width, so that changing the underlying
 * list does not change the combo box size. Also provides a method for
 * getting a size which can be used to display any item.
 */
public class ResizableComboBox extends FontSizeComboBox {
    private int preferredWidth = 70;
    private int minWidth = 0;
    public BasicComboPopup popup;

    public ResizableComboBox() {
        super();
    }

    public ResizableComboBox(Object[] items) {
        super(items);
    }

    /**
     * The passed UI is ignored and one is chosen by look-and-feel ID. Each custom UI stores its
     * popup in the popup field, which getSelectedIndex reads.
     */
    public void setUI(javax.swing.plaf.ComboBoxUI comboUI) {
        String laf = UIManager.getLookAndFeel().getID();
        if (laf.equals("Windows")) {
            super.setUI(new WindowsResizableComboUI(this));
        } else if (laf.equals("Motif")) {
            super.setUI(new MotifResizableComboUI(this));
        } else if (laf.equals("Aqua")) {
            // The Aqua UI is loaded by name. Any failure, such as a missing class or a wrong type,
            // falls back to the Metal UI.
            try {
                super.setUI((javax.swing.plaf.ComboBoxUI) getClass().getClassLoader()
                    .loadClass("com.dorritix.SteppedAquaComboBoxUI").newInstance());
            } catch (Throwable t) {
                super.setUI(new MetalResizableComboUI(this));
            }
        } else {
            super.setUI(new MetalResizableComboUI(this));
        }
    }

    /**
     * Sets the width of the combo box, not counting its insets.
     *
     * @param  width  the new width
     */
    public void setPreferredWidth(int width) {
        preferredWidth = width;
    }

    /**
     * Minimum and maximum equal the preferred size, so layouts can neither stretch nor shrink the
     * box.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // The width ignores the items, so changing the list never resizes the box. Insets are
        // added on top, e.g. 70 + 2 + 2 = 74.
        dim.width = preferredWidth;
        Insets insets = getInsets();
        dim.width += insets.left + insets.right;
        // Height is capped at 60 pixels.
        if (dim.height > 60) {
            dim.height = 60;
        }
        return dim;
    }

    /**
     * Sets the combo box min width in display size.
     *
     * @param  width  the new width
     */
    public void setMinWidth(int width) {
        minWidth = width;
    }

    /**
     * Returns the size which can be used to display any item in the combo box.
     * The stored min width grows to the current width when that is larger.
     *
     * @return    the display size
     */
    @Override
    public Dimension getDisplaySize() {
        final Dimension dim = getSize();

        // minWidth only grows here; only setMinWidth can lower it again.
        if (minWidth < dim.width) {
            minWidth = dim.width;
        }
        return new Dimension(minWidth, dim.height);
    }

    public int getSelectedIndex() {
        // While editable with a popup installed, the popup list's highlighted row is returned
        // rather than the model's selection.
        if (isEditable() && (popup != null)) {
            return popup.getList().getSelectedIndex();
        } else {
            return super.getSelectedIndex();
        }
    }

    public void syncSelection(JList list) {
        if (!isEditable()) {
            int index = getSelectedIndex();

            if (index == -1) {
                list.clearSelection();
            } else {
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
            }
        } else {
            // This assumes the editor component is a JTextField; any other editor throws
            // ClassCastException.
            JTextField tf = (JTextField) getEditor().getEditorComponent();
            String text = tf.getText();
            int matchingIndex = -1;

            if ((text == null) || (text.length() == 0)) {
                list.clearSelection();
            } else {
                ListModel model = list.getModel();
                int n = model.getSize();

                // Finds the first item starting with the text, case-sensitive. Items must be
                // Strings. With no match the loop ends at n.
                for (matchingIndex = 0; matchingIndex < n; matchingIndex++) {
                    String lc = (String) model.getElementAt(matchingIndex);

                    if (lc.startsWith(text)) {
                        break;
                    }
                }

                if (matchingIndex == n) {
                    list.clearSelection();
                } else {
                    list.setSelectedIndex(matchingIndex);
                    list.ensureIndexIsVisible(matchingIndex);
                }
            }
        }
    }
}
