package app.prefs;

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
        // Nothing is stored or re-applied unless the dialog reports it is dismissible.
        if (dialog.isDismissible()) {
            String currentSettings = listener.panel.preferences.getString(
                    null, listener.panel.preferenceKey + "Custom");

            if (currentSettings != null  &&  currentSettings.length() != 0) {
                // A key already present in the setting, even as part of a longer key, is not
                // appended again.
                if (currentSettings.indexOf(dialog.getSelectedFieldKey()) == -1) {
                    listener.panel.preferences.putString(
                            null,
                            listener.panel.preferenceKey + "Custom",
                            currentSettings + "~" + dialog.getSelectedFieldKey());
                }
            } else {
                listener.panel.preferences.putString(
                        null,
                        listener.panel.preferenceKey + "Custom",
                        dialog.getSelectedFieldKey());
            }

            listener.panel.savePreferences();
            String data = listener.panel.preferences.getString(null,
                    listener.panel.preferenceKey);

            // columns.length is read before applyPreferences rebuilds the columns. It is therefore
            // the index the new column takes when it resolves last, and the width 100 matches
            // CustomFieldItem.
            listener.panel.applyPreferences(data + "," + listener.panel.columns.length + ",100");
        }
    }
}
