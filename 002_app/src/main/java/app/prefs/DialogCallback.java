/*
 * Runs after the custom field dialog; when isDismissible is true it points the selected rule cell
 * at the last option, stores the chosen field key, clears the value and repaints.
 */
package app.prefs;

class DialogCallback implements Runnable{

    final CustomFieldDialog dialog;
    final RuleAddListener listener;

    DialogCallback(RuleAddListener parent,CustomFieldDialog dlg) {
        super();
        listener = parent;
        dialog = dlg;
    }

    public void run() {
        if (dialog.isDismissible()) {
            listener.owner.selectedCell.position = listener.owner.getOptions().length-1;
            listener.owner.selectedCell.fieldKey = dialog.getSelectedFieldKey();
            listener.owner.selectedCell.setStringValue("");
            listener.owner.table.repaint();
        }
    }
}
