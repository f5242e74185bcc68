/*
 * Handles the answer from an option pane. Only code OPTION_SYNC with option 0 does anything. It
 * copies checkbox states into the window's selected array, validates the settings, and only if
 * they are valid marks the window busy, refreshes it, starts a file-store sync and updates the
 * session.
 */
package app.login;

import com.dorritix.richtext.OptionPaneCallback;

class SaveActionListener implements OptionPaneCallback {
    final UserSyncTask window;

    SaveActionListener( UserSyncTask w ) {
        window= w;
    }

    public void onOptionSelected( int code, int option ) 
    {
        if ( code == UserSyncTask.OPTION_SYNC && option == 0 ) 
        {
            // tmpSelected is the window's own array, so these writes change window.selected
            // directly. Only indexes 1, 2, 4, 6, 8, 9, 10 and 15 are written.
            boolean tmpSelected[]= window.selected;
            tmpSelected[1]= window.checkBox1.isSelected();
            tmpSelected[2]= window.checkBox2.isSelected();
            tmpSelected[4]= window.checkBox4.isSelected();
            tmpSelected[6]= window.checkBox6.isSelected();
            tmpSelected[8]= window.checkBox8.isSelected();
            tmpSelected[9]= window.checkBox9.isSelected();
            tmpSelected[10]= window.checkBox10.isSelected();
            tmpSelected[15]= window.checkBox15.isSelected();
            // When validation fails, the method returns before the busy state is set. The selected
            // array has already been updated by then.
            if ( !UserSyncTask.validateSettings( window.session, window.fileStoreState, window.extraCheckBox.isSelected(),
                window.comboBoxPrimary.getSelectedIndex(), window.comboBoxSecondary.getSelectedIndex(),
                window.checkBox1.isSelected(), window.checkBox2.isSelected(), window.checkBox4.isSelected(), window.checkBox6.isSelected(),
                window.checkBox8.isSelected(), window.checkBox9.isSelected(), window.checkBox15.isSelected(), window.checkBox10.isSelected(), 
                window.checkBox10.isSelected(), window.checkBox10.isSelected() ) )
            {
                return;
            }
            
            // The busy state and refresh come before startSync, so the window already shows it is
            // working when the sync begins.
            window.setBusy( true );
            window.refresh();

            window.fileStoreState.startSync( 100, 
                window.session.getGlobalPool().getUserIDCode(), false );
            window.session.update();
        }
    }
}
