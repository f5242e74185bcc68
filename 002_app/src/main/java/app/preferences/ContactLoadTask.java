/*
 * Loads the signed-in user's contacts once into the dialog's contacts array as sorted
 * PermissionRow objects, then, if asked, fills the dialog's table from them. run does the loading
 * and filling; runSwingUpdate then tells the table that all its data changed and hides the loading
 * indicator. All state lives in package-private fields of the FolderPermissionsDialog, which this
 * task reads and writes directly. The query runs only while contacts is still null, so later loads
 * reuse the first result.
 */
package app.preferences;

import app.contacts.query.ContactListQuery;
import app.prefs.ContactSettings;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;

class ContactLoadTask implements SwingTask {

	/**
	 * A non-null contacts array means an earlier run already loaded it, so only the table fill
	 * below runs. Until this assignment completes, onAddAction returns without doing anything.
	 */
	@Override
    public void run() {
        if ( this.dialog.contacts == null ) {
            ArrayList contacts = new ArrayList();
            ImageIcon userIcon = new ImageIcon( this.getClass().getResource( "/Icons/Basic/UVBuddy16.png" ) );
            ResultSetInterface resultSet = new ContactListQuery( 6, 0, 0, 0, this.dialog.application ).getResultSet();
            if ( resultSet != null ) {
                while ( resultSet.moveNext() ) {
                    try {
                        ContactSettings contactSettings = new ContactSettings();
                        // Columns are read strictly by position through ind++, so the order of the
                        // get calls must match the query's column order. For example, name is read
                        // from index 16 and lastname from 17. Adding or dropping one read shifts
                        // every later field.
                        int ind = 0;
                        contactSettings.code = resultSet.getLong( ind++ );
                        contactSettings.contactUserCode = resultSet.getLong( ind++ );
                        resultSet.getStringNoNull( ind++ ); // unused column
                        contactSettings.personalDetailAccess = resultSet.getShort( ind++ );
                        contactSettings.homeDetailAccess = resultSet.getShort( ind++ );
                        contactSettings.businessDetailAccess = resultSet.getShort( ind++ );
                        contactSettings.calendarAccess = resultSet.getShort( ind++ );
                        contactSettings.contactAccess = resultSet.getShort( ind++ );
                        contactSettings.taskAccess = resultSet.getShort( ind++ );
                        contactSettings.noteAccess = resultSet.getShort( ind++ );
                        contactSettings.tabooAccess = resultSet.getShort( ind++ );
                        contactSettings.projectAccess = resultSet.getShort( ind++ );
                        contactSettings.inboxAccess = resultSet.getShort( ind++ );
                        contactSettings.status = resultSet.getShort( ind++ );
                        // Read only to move ind past these two columns; the values are discarded.
                        resultSet.getLong( ind++ );
                        resultSet.getShort( ind++ );
                        String name = resultSet.getStringNoNull( ind++ );
                        String lastname = resultSet.getStringNoNull( ind++ );
                        // Joins first and last name with one space, for example "Ann" and "Lee"
                        // give "Ann Lee".
                        String displayName = name + ' ' + lastname;
                        // The contact's access for the dialog's record type becomes the row's
                        // permissionBits. fillRows later shows only contacts whose bits are above
                        // zero.
                        int accessPermission = contactSettings.getTypeAccess( this.dialog.recordType );
                        // Contact rows carry recordId 0 and keep their ContactSettings, which
                        // saveRecord and savePermissions write back.
                        PermissionRow permissionRow = new PermissionRow( 0,
                            contactSettings.contactUserCode, displayName, accessPermission, contactSettings );
                        permissionRow.setIcon( userIcon );
                        contacts.add( permissionRow );
                    } catch ( Throwable e ) {
                        UVCLogger.logException( e, "SelectUserChatContactAllPermissions: " + e, false );
                    }
                }

                resultSet.close();
            }

            // Collections.sort uses the elements' natural ordering. When the query gave no result
            // set, contacts becomes an empty array, which onAddAction reports as having no
            // contacts.
            Collections.sort( contacts );
            this.dialog.contacts = (PermissionRow[]) ( (PermissionRow[]) contacts
                    .toArray( new PermissionRow[contacts.size()] ) );
        }

        // refreshTable comes from loadPermissions' isGroupPermissions, and selectAfterLoad from
        // isUserPermissions, which fillRows uses to choose between contacts and a query.
        if ( this.refreshTable ) {
            this.dialog.tableModel.fillRows( this.selectAfterLoad );
        }
    }

    final boolean refreshTable;
    final boolean selectAfterLoad;
    final FolderPermissionsDialog dialog;

    ContactLoadTask( FolderPermissionsDialog dialog, boolean refreshTable, boolean selectAfterLoad ) {
        this.dialog = dialog;
        this.refreshTable = refreshTable;
        this.selectAfterLoad = selectAfterLoad;
    }
    
    /**
     * Runs whether or not the table was refilled, and hides the indicator that loadPermissions
     * made visible.
     */
    public void runSwingUpdate() {
        this.dialog.tableModel.fireTableDataChanged();
        this.dialog.loadingIndicator.setVisible( false );
    }

}
