/*
 * Transparent, non-focusable toolbar button for the share action, built from a localized action
 * lookup and given a black line border under the Motif button UI.
 */
package app.ui;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.ToolbarActionButton;

import java.awt.event.ActionListener;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.UIResource;

public class ShareToolbarButton extends ToolbarActionButton {
    public ShareToolbarButton(int i, ActionListener listener) {
        super(ActionFactory.getOrCreate("Resources/LocaleInfo", "ShareToolbarButton",
            "ShareAction", listener));
        setOpaque(false);
        setFocusable(false);
    }

    public void updateUI() {
        // Opacity is set again after the superclass update, since installing a look and feel can
        // restore the default opaque setting.
        super.updateUI();
        setOpaque(false);
    }

    public void setUI(ButtonUI buttonui) {
        // A border that is not a UIResource is cleared first so the incoming UI can install its
        // own default border.
        if (!(getBorder() instanceof UIResource)) {
                setBorder(null);
        }

        super.setUI(buttonui);

        // Under Motif, the installed border is replaced by a black line with 2 pixels of padding
        // on every side.
        if (buttonui.getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifButtonUI")) {
            setBorder(new CompoundBorder(new LineBorder(java.awt.Color.BLACK),
                    new EmptyBorder(2, 2, 2, 2)));
        }
    }
}
