/*
 * Keeps one in-memory set of preference properties and fills it from a server stored procedure, a
 * per-user local file or an input stream. Each load method swaps in an empty set, loads into it
 * and then calls loadWindowPosition, which fits default window bounds to the screen and overrides
 * them with a stored "FrameWindowPos" entry when present. The public window fields are the shared
 * state: loading sets them, callers may change them, and saving writes them back into the set
 * before it goes to the server. Most other interface methods return fixed empty, null, zero, false
 * or true values.
 */
package com.dorritix.adapters;

import app.prefs.RuleGroup;
import app.prefs.SearchViewType;
import app.attachments.FileAttachment;
import app.database.DatabaseSession;

import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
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

public class DefaultUserPreferenceData implements UserPreferenceDataInterface {
    private DatabaseSession connection;
    private String userName;
    /**
     * Replaced by every load method, so a reference handed out before a reload keeps pointing at
     * the old set.
     */
    private PreferenceProperties properties = new PreferenceProperties();
    /**
     * Filled by loadWindowPosition and read by saveWindowPosition; within this class windowX and
     * windowY are set only from a stored entry, never from the defaults.
     */
    public boolean windowMaximized;
    public int windowX;
    public int windowY;
    public int windowWidth;
    public int windowHeight;

    public DefaultUserPreferenceData(DatabaseSession connection, String userName) {
        this.connection = connection;
        this.userName = userName;
    }

    /**
     * Ignores storeType: every store type shares the one set from the most recent load, or the
     * empty set made at construction.
     */
    public PreferenceProperties getUserProperties(StoreType storeType) {
        return this.properties;
    }

    public PreferenceProperties loadServerPreferences(String iniName, int defaultWidth, int defaultHeight, boolean maximized) {
        this.properties = new PreferenceProperties();
        // Parameters are a zero short, the user code, the ini name and an empty string; column 2
        // of the first row holds the serialized properties.
        RemoteProcedureInterface procedureInterface = this.connection.getRemoteProcedure("GV_SelectUserAppSettings_730", 4, null);
        procedureInterface.setParamValue(0, (short)0);
        procedureInterface.setParamValue(1, this.connection.getUserIDCode());
        procedureInterface.setParamValue(2, iniName);
        procedureInterface.setParamValue(3, "");
        procedureInterface.executeQuery(true);
        String data = null;
        if(procedureInterface.moveNext()) {
            try {
                data = procedureInterface.getString(2);
            } catch(Throwable t) {
                UVCLogger.logException(t, "GV_SelectUserAppSettings_730: " + t, false);
            }
        }
        
        procedureInterface.close();
        if(data != null && data.length() > 0) {
            this.properties.loadFromString(data);
        }

        return this.loadWindowPosition(defaultWidth, defaultHeight, maximized);
    }

    public boolean saveServerPreferences(String iniName) {
        // Copies the current window fields into the set first, without writing any file, so the
        // server copy includes them.
        this.saveWindowPosition(false);
        RemoteProcedureInterface procedureInterface = this.connection.getRemoteProcedure("GV_UserAppSettings_730", 5, null);
        procedureInterface.setParamValue(0, (short)0);
        procedureInterface.setParamValue(1, this.connection.getUserIDCode());
        procedureInterface.setParamValue(2, iniName);
        procedureInterface.setParamValue(3, "");
        procedureInterface.setParamValue(4, this.properties.saveToString());
        // Success is reported only when executeSql returns 0; the procedure is closed either way.
        boolean saved = procedureInterface.executeSql(2) == 0;
        procedureInterface.close();
        return saved;
    }

    public PreferenceProperties loadLocalPreferences(String iniName, int defaultWidth, int defaultHeight, boolean maximized) {
        this.properties = new PreferenceProperties();
        String storageName = iniName;
        // Signed-in users get a file per user code: iniName "main" with user code 42 gives
        // "main42.properties", while a signed-out session uses "main.properties". The name is
        // appended to the ini directory string directly, so that string must end with a separator.
        if(this.connection.isSignedIn()) {
            storageName = iniName + Integer.toString(this.connection.getUserIDCode());
        }

        storageName = storageName + ".properties";
        File iniFile = new File(Utils.getIniDirectory() + storageName);
        this.properties.loadFromFile(iniFile);
        return this.loadWindowPosition(defaultWidth, defaultHeight, maximized);
    }

    public PreferenceProperties loadPreferencesFromStream(InputStream in, int defaultWidth, int defaultHeight, boolean maximized) {
        this.properties = new PreferenceProperties();

        // A null stream or any exception while loading is ignored, so the caller still gets window
        // defaults and whatever the set holds.
        try {
            if(in != null) {
                this.properties.load(in);
            }
        } catch(Throwable t) {
            ;
        }

        return this.loadWindowPosition(defaultWidth, defaultHeight, maximized);
    }

    public PreferenceProperties loadWindowPosition(int defaultWidth, int defaultHeight, boolean maximized) {
        // Defaults come first: if the screen is at least defaultWidth wide they are used as given,
        // with no check of defaultHeight; otherwise the window is sized 50 pixels under the screen
        // each way and maximized, e.g. a 1280x1024 screen with defaultWidth 1400 gives 1230x974.
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        if(screenDim.width >= defaultWidth) {
            this.windowWidth = defaultWidth;
            this.windowHeight = defaultHeight;
            this.windowMaximized = maximized;
        } else {
            this.windowWidth = screenDim.width - 50;
            this.windowHeight = screenDim.height - 50;
            this.windowMaximized = true;
        }

        try {
            String posStr = null;
            posStr = this.properties.getPrefixedProperty(null, "FrameWindowPos");
            if(posStr != null) {
                // Stored as "maximized,x,y,width,height"
                String[] parts = StringUtils.split(posStr, ',');
                // Compares the first character with '1' (char code 49), matching the 1 or 0 that
                // saveWindowPosition writes.
                this.windowMaximized = parts[0].charAt(0) == 49;
                this.windowX = Integer.parseInt(parts[1]);
                this.windowY = Integer.parseInt(parts[2]);
                this.windowWidth = Integer.parseInt(parts[3]);
                this.windowHeight = Integer.parseInt(parts[4]);
            }
        } catch(Throwable t) {
            UVCLogger.logException(t, null, true);
        }

        return this.properties;
    }

    /**
     * Writes maximized flag, x, y, width and height, e.g. a maximized window at 10,20 sized
     * 800x600 becomes "1,10,20,800,600", under the same null prefix and key that
     * loadWindowPosition reads. With writeFile true the set is also saved to its file; any failure
     * is logged, not thrown.
     */
    public void saveWindowPosition(boolean writeFile) {
        try {
            String propName = null;
            StringBuilder buf = new StringBuilder();
            buf.append(this.windowMaximized?1:0).append(',').append(this.windowX).append(',').append(this.windowY).append(',');
            buf.append(this.windowWidth).append(',').append(this.windowHeight);
            this.properties.setPrefixedProperty(propName, "FrameWindowPos", buf.toString());
            if(writeFile) {
                this.properties.saveToFile();
            }
        } catch(Throwable t) {
            UVCLogger.logException(t, null, true);
        }

    }

    public UserInfoData getMyUserInfoData() {
        // Session info is checked for null first; without it the app id falls back to 100. The
        // user name fills two fields of the returned record.
        int appId = 100;
        if(this.connection.getSessionInfo() != null) {
            appId = this.connection.getSessionInfo().getAppId();
        }

        return new UserInfoData(0, this.connection.getUserIDCode(), this.userName, "", this.userName, null, 0, "", appId, 0);
    }

    public CategoryData[] getCategoryData(ViewType viewType) {
        return new CategoryData[0];
    }

    public String getModuleCustomFieldsTemplate(int moduleCode, int appId) {
        return null;
    }

    public UserColorsAndSettingsData[] getUserColorsAndSettingsData(int userCode) {
        return new UserColorsAndSettingsData[0];
    }

    public boolean isGoldUser(String gpCode, boolean checkInvoice, String userCode, Window parent) {
        return false;
    }

    public boolean belongsToWorkgroup(String[] workgroups) {
        return false;
    }

    public boolean checkAvailableSpace(int allocation, int allocationUsed, boolean storeOnServer, boolean storeOnMobile) {
        // Approves every request whatever the allocation figures or store targets.
        return true;
    }

    public void applyDefaultWindowSize(int width, int height, boolean maximized) {
    }

    public boolean canStoreFileOnServer(File file, int rowCode, boolean inc) {
        return false;
    }

    public long getFileStoreLimitOnServer() {
        return 0L;
    }

    public long getFileStoreSpaceUsed() {
        return 0L;
    }

    public FileAttachment[] getEmailAccounts(int module) {
        return new FileAttachment[0];
    }

    public long getTunnelProxySizeLimit() {
        return 0L;
    }

    public GroupFolderData[] getGroupFolderData(RecordType recordType, boolean flags) {
        return new GroupFolderData[0];
    }

    public int getUserLocalMachineCode() {
        return 0;
    }

    public GroupFolderData getDefaultFolder(RecordType recordType, int packageCode, int createDate) {
        return null;
    }

    public long getFileSizeLimit(int attachmentCode) {
        return 0L;
    }

    public int getNoteSizeLimit(int attachmentCode) {
        return 8000;
    }

    public boolean isSharedComputer() {
        return true;
    }

    public RuleGroup[] getFolderRecords(SearchViewType searchType) {
        return new RuleGroup[0];
    }
}
