package app.contacts;

/**
 * Appends the field chosen in the dialog to the "Custom" setting and re-applies the columns.
 */
class CustomFieldAddTask implements Runnable {

    final CustomFieldDialog dialog;
    final CustomFieldActionListener listener;

    CustomFieldAddTask(CustomFieldActionListener listener,
            CustomFieldDialog dialog) {

        this.listener = listener;
        this.dialog = dialog;
    }

    public void run() {
        // Nothing is stored or re-applied unless the dialog was confirmed (isCancelable, as its OK sets it).
        if (dialog.isCancelable()) {
            String currentSettings = listener.panel.preferences.getString(
                    null, listener.panel.viewKey + "Custom");

            if (currentSettings != null  &&  currentSettings.length() != 0) {
                // A key already present in the setting as a whole entry is not
                // appended again.
                if (("~" + currentSettings + "~").indexOf("~" + dialog.getSelectedFieldCode() + "~") == -1) {
                    listener.panel.preferences.setString(
                            null,
                            listener.panel.viewKey + "Custom",
                            currentSettings + "~" + dialog.getSelectedFieldCode());
                }
            } else {
                listener.panel.preferences.setString(
                        null,
                        listener.panel.viewKey + "Custom",
                        dialog.getSelectedFieldCode());
            }

            listener.panel.saveState();
            String data = listener.panel.preferences.getString(null,
                    listener.panel.viewKey);

            // columns.length is read before applyState rebuilds the columns. It is therefore
            // the index the new column takes when it resolves last, and the width 100 matches
            // CustomFieldItem.
            listener.panel.applyState(data + "," + listener.panel.columns.length + ",100");
        }
    }
}
