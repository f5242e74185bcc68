package activities;

import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;

import java.awt.Frame;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * Dialog tied to an ActivitiesPanel: the panel receives a shown event after layout and is shut down
 * before the dialog closes.
 */
class HtmlDialog extends BaseDialog {

    final ActivitiesPanel eventTarget;
    final ActivitiesDashboard owner;

    HtmlDialog(ActivitiesDashboard owner, Frame parent, boolean addScrollPanes, JPanel innerPanel, String actionName,
                      String help, DialogButtonType buttonType, ActivitiesPanel eventTarget) {
        super(parent, addScrollPanes, innerPanel, actionName, help, buttonType);
        this.owner = owner;
        this.eventTarget = eventTarget;
    }

    /**
     * 	Adjusts dialog size etc.
     */
    @Override
    public void adjustLayout() {
        super.adjustLayout();
        // The grid is sent COMPONENT_SHOWN after the base layout has sized the dialog, and before
        // the dialog is centred.
        eventTarget.dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));
        SwingHelper.centerWindow(this, true, true);
    }

    @Override
    public void closeDialog() {
        // The view state is saved before the panel is closed, and both run before the base close.
        eventTarget.saveViewState();
        eventTarget.onClose();

        super.closeDialog();
    }

}
