/*
 * Keeps one user's preference properties and main-frame geometry, loaded from a server procedure,
 * a per-user file or a stream, and saved back to the server. Each load method replaces the
 * properties with a fresh set and ends in loadWindowSettings, which fits the default frame size to
 * the screen and then overrides it from a stored FrameWindowPos entry. saveWindowSettings writes
 * that entry back in the same comma-separated form, and the public frame fields carry the geometry
 * between these two steps. Most remaining interface methods answer with fixed values or empty
 * arrays.
 */
package com.dorritix.adapters;

import app.db.RecordSetPool;
import app.contacts.FilterData;
import com.dorritix.core.ApplicationInterface.ModuleType;
import app.attachments2.Attachment;

import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.NoteTypeData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;

public class ServerPreferenceData implements UserPreferenceDataInterface {
    /**
     * Frame geometry shared between loadWindowSettings and saveWindowSettings; callers can read or
     * set these fields directly before saving.
     */
    public int frameHeight;
    public int frameWidth;
    public boolean frameMaximized;
    public int frameY;
    public int frameX;
    private PreferenceProperties properties = new PreferenceProperties();
    /**
     * Supplies the remote procedures, the user's id code, the signed-in state and the server
     * session used below.
     */
    private final RecordSetPool connection;
    private final String userName;

    public ServerPreferenceData(RecordSetPool pool, String userName) {
        this.connection = pool;
        this.userName = userName;
    }

    /**
     * The store type is ignored, and each load method replaces this object, so a reference taken
     * before a later load no longer reflects current settings.
     */
    public PreferenceProperties getUserProperties(StoreType storeType) {
        return properties;
    }

    public PreferenceProperties loadServerSettings(String prefFileName, int width, int height, boolean maximized) {
        properties = new PreferenceProperties();
        // The settings text is read from column 2 of the first row; with no row or a failed read
        // the properties stay empty, yet window settings are still derived.
        RemoteProcedureInterface rpFactory = connection.getRemoteProcedure("GV_SelectUserAppSettings_730", 4, null);
        rpFactory.setParamValue(0, (short)0);
        rpFactory.setParamValue(1, connection.getUserIDCode());
        rpFactory.setParamValue(2, prefFileName);
        rpFactory.setParamValue(3, "");
        rpFactory.executeQuery(true);
        String fileText = null;

        if (rpFactory.moveNext()) {
            try {
                fileText = rpFactory.getString(2);
            } catch (Throwable e) {
                UVCLogger.logException(e, "GV_SelectUserAppSettings_730: " + e, false);
            }
        }
        // Closed once the read has been attempted, whether or not a row came back; the text is
        // parsed after closing.
        rpFactory.close();
        if (fileText != null && fileText.length() > 0)
            properties.loadFromString(fileText);
        return loadWindowSettings(width, height, maximized);
    }

    public boolean saveServerSettings(String prefFileName) {
        // Writes the current frame fields into the properties without saving a file, so the
        // uploaded text includes FrameWindowPos.
        saveWindowSettings(false);
        RemoteProcedureInterface rpFactory = connection.getRemoteProcedure("GV_UserAppSettings_730", 5, null);
        rpFactory.setParamValue(0, (short)0);
        rpFactory.setParamValue(1, connection.getUserIDCode());
        rpFactory.setParamValue(2, prefFileName);
        rpFactory.setParamValue(3, "");
        rpFactory.setParamValue(4, properties.toText());

        // The result is true only when executeSql returns 0.
        boolean retCode = rpFactory.executeSql(2) == 0;

        rpFactory.close();
        return retCode;
    }

    public PreferenceProperties loadFileSettings(String prefFileName, int width, int height, boolean maximized) {
        properties = new PreferenceProperties();
        String filename = prefFileName;
        // Signed-in users get their id code appended: prefFileName "main" with id 42 becomes
        // "main42.properties", otherwise "main.properties".
        if (connection.isSignedIn())
            filename += Integer.toString(connection.getUserIDCode());
        filename += ".properties";

        File f = new File(Utils.getIniDir() + filename);
        properties.loadFile(f);
        return loadWindowSettings(width, height, maximized);
    }

    public PreferenceProperties loadStreamSettings(InputStream input, int width, int height, boolean maximized) {
        properties = new PreferenceProperties();
        // A null stream leaves the properties empty and read errors are swallowed, so the caller
        // still gets window settings from the defaults.
        try {
            if (input != null)
                properties.load(input);
        } catch (Throwable e) {
            // ignore
        }
        return loadWindowSettings(width, height, maximized);
    }

    public PreferenceProperties loadWindowSettings(int width, int height, boolean maximized) {
        // fit the default frame size to the screen
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a 1920-pixel-wide screen with requested width 1600 keeps 1600, the requested
        // height and the maximized flag; a 1280-pixel screen instead gives width 1230, screen
        // height minus 50, and maximized. frameX and frameY are not touched here.
        if (size.width >= width) {
            frameWidth = width;
            frameHeight = height;
            frameMaximized = maximized;
        } else {
            frameWidth = size.width - 50;
            frameHeight = size.height - 50;
            frameMaximized = true;
        }

        try {
            String sVal = null;
            // A stored entry such as "1,10,20,800,600" overrides everything: maximized when its
            // first character is '1', then x 10, y 20, width 800, height 600.
            if ((sVal = properties.getString(null, "FrameWindowPos")) != null) {
                String[] mainVal = StringUtils.split(sVal, ',');
                frameMaximized = (mainVal[0].charAt(0) == '1');
                frameX = Integer.parseInt(mainVal[1]);
                frameY = Integer.parseInt(mainVal[2]);
                frameWidth = Integer.parseInt(mainVal[3]);
                frameHeight = Integer.parseInt(mainVal[4]);
            }
        } catch (Throwable e) {
            // A short or malformed entry lands here; fields parsed before the failure keep their
            // new values, and the rest keep the screen-fitted ones.
            UVCLogger.logException(e, null, true);
        }
        return properties;
    }

    public void saveWindowSettings(boolean save) {
        try {
            StringBuilder buf = new StringBuilder();
            // Both branches have type char, so the digit '1' or '0' is appended, matching the
            // first-character test in loadWindowSettings.
            buf.append((frameMaximized) ? (char)0x31 /* '1' */: 0x30 /* '0' */);
            buf.append(',');
            buf.append(frameX);
            buf.append(',');
            buf.append(frameY);
            buf.append(',');
            buf.append(frameWidth);
            buf.append(',');
            buf.append(frameHeight);
            properties.setString(null, "FrameWindowPos", buf.toString());

            // Only a true flag writes the properties file; saveServerSettings passes false and
            // uploads the text itself.
            if (save)
                properties.saveFile();
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
    }

    public void applyWindowSettings(int width, int height, boolean maximized) {

    }

    public UserInfoData getMyUserInfoData() {
        // Without a server session the user status stays 100; the user name fills both name
        // arguments, and the other arguments are zero or empty.
        int userDataView = 100;
        if (connection.getServerSession() != null)
            userDataView = connection.getServerSession().getUserStatus();
        return new UserInfoData(0, connection.getUserIDCode(), userName, "", userName, null, 0, "", userDataView, 0);
    }

    /**
     * From here on the interface is answered with fixed values: empty arrays, null, zero or false,
     * except where noted.
     */
    public CategoryData[] getCategoryData(ViewType viewType) {
        return new CategoryData[0];
    }

    public NoteTypeData[] getNoteTypeData(ViewType viewType, int privateFlag) {
        return new NoteTypeData[0];
    }

    public String[] getModuleCustomFieldsTemplates(int moduleType, int templateId) {
        return null;
    }

    public UserColorsAndSettingsData[] getUserColorsAndSettingsData(int companyCode) {
        return new UserColorsAndSettingsData[0];
    }

    public boolean isSubscribedUser(String service, boolean refresh, String name, Window frame) {
        return false;
    }

    public boolean belongsToWorkgroup(String[] gids) {
        return false;
    }

    public boolean checkAvailableSpace(int moduleType, int fileCount, boolean notify, boolean errorMessage) {
        // Always reports enough space, whatever the module or file count.
        return true;
    }

    public boolean canStoreFileOnServer(File file, int moduleType, boolean b) {
        return false;
    }

    public long getFileStoreLimitOnServer() {
        return 0;
    }

    public long getFileStoreSpaceUsed() {
        return 0;
    }

    public Attachment[] getPendingItems(int moduleType) {
        return new Attachment[0];
    }

    public long getTunnelProxySizeLimit() {
        return 0;
    }

    public GroupFolderData[] getGroupFolderData(RecordType parent, boolean rw) {
        return new GroupFolderData[0];
    }

    public int getUserLocalMachineCode() {
        return 0;
    }

    public int getCompanyCode() {
        return 0;
    }

    public GroupFolderData getDefaultFolder(RecordType recordType, int companyCode, int count) {
        return null;
    }

    public long getFileSizeLimit(int moduleType) {
        return 0;
    }

    public int getNoteSizeLimit(int moduleType) {
        // A fixed 8000 limit for every module type.
        return 8000;
    }

    public boolean isSharedComputer() {
        // Always reports a shared computer.
        return true;
    }

    public FilterData[] getDefaultFilters(ModuleType module) {
        return new FilterData[0];
    }
}
