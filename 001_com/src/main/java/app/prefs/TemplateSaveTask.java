/*
 * Saves a custom-field template that CustomFieldsPanel.doOk hands to the application thread pool.
 * run writes owner.templateXml for the current user and module through a remote procedure, then
 * signals owner.saveWaitObj. runSwingUpdate puts the same XML into the local user preferences and
 * asks the refresher to redraw custom fields.
 */
package app.prefs;

import app.contacts.FieldTemplate;
import app.contacts.UserPreferences;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.SwingUpdateTask;

class TemplateSaveTask implements SwingUpdateTask {
    final CustomFieldsPanel owner;

    TemplateSaveTask(final CustomFieldsPanel parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        final GlobalPoolInterface pool = this.owner.globalPool;
        final RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_UserCustomFieldsTemplate_320",
            4, null);
        // Parameters in order are 0 as a short, the user id, the module index as a short and the
        // template XML.
        proc.setParamValue(0, (short)0);
        proc.setParamValue(1, pool.getUserIDCode());
        proc.setParamValue(2, (short)this.owner.moduleIndex);
        proc.setParamValue(3, this.owner.templateXml);
        proc.executeSql(2);
        proc.close();
        this.owner.saveWaitObj.signal();
    }

    @Override
    public void runSwingUpdate() {
        ((UserPreferences)this.owner.application.getUserPreferenceData()).putModuleCustomField(
            this.owner.moduleIndex, this.owner.templateXml);
        this.owner.refresher.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFCUSTOMFIELDS,
            null);
    }
}
