/*
 * Writes the panel's public-profile changes. run sends the four checkbox states to a remote
 * procedure. It then saves the attachment only when encodePhotoToProfile reports a new photo and
 * has copied its JPEG bytes into profileData, and finally signals the CompletionFlag that doOk
 * stored in saveWaitObj. runSwingUpdate passes the new handle and stored names to the context when
 * profileModified is set; doOk also calls it directly for handle-only changes.
 */
package app.preferences;

import app.fileattachments.BlobAttachments;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.SwingTask;

/** Update user profile information in background */
class ProfileSaveTask implements SwingTask
{
    final PublicProfilePanel panel;


    ProfileSaveTask(PublicProfilePanel panl)
    {
        panel = panl;
    }


    public void run()
    {
        // Store visibility in public search
        RemoteProcedureInterface proc = panel.globalPool.getRemoteProcedure("GV_UpdateUVPublicProfile_510", 4, null);
        // Parameter order is name, handle, email, partial name, which is the column order
        // loadProfile reads back.
        proc.setParamValue(0, panel.nameCheckBox.isSelected());
        proc.setParamValue(1, panel.handleCheckBox.isSelected());
        proc.setParamValue(2, panel.emailCheckBox.isSelected());
        proc.setParamValue(3, panel.partialNameCheckBox.isSelected());
        proc.executeSql(2);
        proc.close();

        // Save modified photo
        if (panel.encodePhotoToProfile())
            BlobAttachments.saveAttachment(panel.globalPool, panel.profileData);

        // This is signalled only after the visibility write and the optional photo save return.
        panel.saveWaitObj.signal();
    }


    public void runSwingUpdate()
    {
        // Check if user information was modified
        if (panel.profileModified)
            panel.context.updateUserInfo(panel.handleField.getText(), panel.userPreferences.firstName, panel.userPreferences.lastName, panel.reloadAfterSave);
    }
}
