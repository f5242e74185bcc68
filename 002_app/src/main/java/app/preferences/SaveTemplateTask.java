/*
 * Saves the panel's templateXml in two steps. run sends it to the remote procedure together with
 * the user id and template type, then signals the panel's saveWaitObj. runSwingUpdate stores the
 * same XML in the local user settings and asks the screen to refresh custom fields.
 */
package app.preferences;

import app.prefs.UserSettings;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.SwingTask;

class SaveTemplateTask implements SwingTask
{
    final CustomFieldsPanel panel;
    
    SaveTemplateTask(final CustomFieldsPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void run() {
        // Four parameters are filled in order: 0 as a short, the user id, the template type as a
        // short, and the XML.
        final RemoteProcedureInterface remoteProcedure = this.panel.globalPool.getRemoteProcedure("GV_UserCustomFieldsTemplate_320", 4, null);
        remoteProcedure.setParamValue(0, (short)0);
        remoteProcedure.setParamValue(1, this.panel.globalPool.getUserIDCode());
        remoteProcedure.setParamValue(2, (short)this.panel.templateType);
        remoteProcedure.setParamValue(3, this.panel.templateXml);
        remoteProcedure.executeSql(2);
        remoteProcedure.close();
        // Signalled only after execute and close return, so anything waiting on the flag created
        // in doOk knows the remote write has finished.
        this.panel.saveWaitObj.signal();
    }
    
    @Override
    public void runSwingUpdate() {
        ((UserSettings)this.panel.application.getUserPreferenceData()).setCustomFieldsTemplate(this.panel.templateType, this.panel.templateXml);
        this.panel.refresher.refreshScreen(RefreshType.UPDATEPREFCUSTOMFIELDS, null);
    }
}
