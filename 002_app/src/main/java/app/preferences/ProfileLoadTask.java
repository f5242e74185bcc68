/*
 * Loads the panel's saved public-profile settings and photo, then shows them. run does the remote
 * reads through loadProfile unless offline, and sets profileData defaults. runSwingUpdate copies
 * the four loaded show flags into the checkboxes, decodes the photo bytes into photoEditor, and
 * clears the wait cursor that initializeComponents set.
 */
package app.preferences;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import javax.swing.ImageIcon;

class ProfileLoadTask implements SwingTask
{
    final PublicProfilePanel panel;


    ProfileLoadTask(PublicProfilePanel panl)
    {
        panel = panl;
    }


    public void run()
    {
        // Offline, the four show flags keep their false field defaults, so every checkbox ends up
        // unselected.
        if (panel.globalPool.isWorkingOffline() == false)
            panel.loadProfile(false);

        // Default values
        panel.profileData.tableRef = 15;
        // 15 equals the table value loadProfile passes to BlobAttachments, and the user ID code
        // overwrites any tableRefCode just read.
        panel.profileData.tableRefCode = panel.globalPool.getUserIDCode();
        panel.profileData.userCode = panel.globalPool.getUserIDCode();
    }


    public void runSwingUpdate()
    {
        // Check if module is accessible
        if (panel.globalPool.isWorkingOffline())
        {
            // Module is not accessible
            DialogUtils.showMessage(panel, LocaleUtils.getString("Resources/LocaleInfo", "ModuleNotAvailableOffline"),
                             LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
            panel.handleField.setEnabled(false);
        }

        // Update visibility checkboxes
        panel.nameCheckBox.setSelected(panel.showName);
        panel.handleCheckBox.setSelected(panel.showHandle);
        panel.emailCheckBox.setSelected(panel.showEmail);
        panel.partialNameCheckBox.setSelected(panel.showPartialName);


        // A nonzero code with bytes means loadProfile read an attachment row.
        if (panel.profileData.code != 0 && panel.profileData.objectData != null)
            try {
                ImageIcon img = new ImageIcon(panel.profileData.objectData);
                // Load into image panel
                if (img != null)
                    panel.photoEditor.setImage(img.getImage());
            } catch (Throwable t) {
                // Bytes that fail to decode are only logged, and setImage is skipped.
                UVCLogger.logException(t, null, true);
            }

        // Restore default cursor
        panel.parentDialog.setCursor(null);
    }
}
