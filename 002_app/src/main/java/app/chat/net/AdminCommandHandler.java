/*
 * Handles server-sent admin commands on top of ChatSession's normal message dispatch. An incoming
 * message counts as an admin command only when its cmd is 9 and its flags include bit 0x800. Its
 * text is split on carriage returns: field 1 holds the command number and field 2 holds an
 * optional argument. Each command changes the shared UserSettings, a static tuning value or the
 * application state. The message is then passed on to the superclass.
 */
package app.chat.net;

import app.crypto.ChatMessage;
import app.prefs.UserSettings;

import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

/**
 A ChatSession with additional support for server-directed
 configuration changes.
 */
public class AdminCommandHandler extends ChatSession{
    
    /**
     * Application context that supplies the preferences, the thread pool, restart and auto-update
     * for every command.
     */
    private com.dorritix.AppContext application;

    public AdminCommandHandler(com.dorritix.AppContext app) { 
        application = app;
    }
    
    @Override
    protected void dispatchMessage(int mode, int flags, String text, int cmd, ChatMessage prot, byte buff[]){
        //command 9 carrying the advanced-message flag
        if(prot.cmd == 9 && (prot.messageFlags & 0x800) > 0){
            String items[] = StringUtils.split(text, '\r');

            // With fewer than two fields there is no command number. The method returns here, so
            // the superclass never sees this message.
            if((items.length < 2))
                return;

            UserSettings prefs = (UserSettings)application.getUserPreferenceData();
            // A command field that parses to 0 matches no case and does nothing.
            switch(NumberUtils.parseIntOrDefault(items[1], 0)) {
                //COMMAND_RESET_DATABASE
                case 4:
                    // The reset is a full datastore reset when there is no argument, when the
                    // argument is empty, or when it starts with '1'. For example, "0" gives false.
                    boolean resetDatastore = items.length == 2 || 
                                             items[2].length() == 0 || 
                                             items[2].charAt(0) == '1';
                    // The reset runs on the thread pool, so dispatch does not wait for it.
                    application.getThreadPool().invokeInBackground(new DatabaseResetTask(this, prefs, resetDatastore));
                    UVCLogger.log("Resetting local database...");
                    break;
                //COMMAND_DISABLE_LOCAL_DATABASE
                case 5:
                    // Each database toggle sets the flag, applies it with updateLocalDatabase, and
                    // then saves it.
                    prefs.localDatabaseDisabled = true;
                    prefs.updateLocalDatabase();
                    prefs.save();
                    UVCLogger.log("Disabling local database...");
                    break;
                //COMMAND_ENABLE_LOCAL_DATABASE
                case 6:
                    prefs.localDatabaseDisabled = false;
                    prefs.updateLocalDatabase();
                    prefs.save();
                    UVCLogger.log("Enabling local database...");
                    break;
                //COMMAND_CHANGE_FILE_TRANSPORT
                case 7:
                    // Without a non-empty argument the transport settings stay unchanged.
                    if(items.length < 3 || items[2].length() == 0)
                        break;
                    // '1' turns on routing through UVC. '2' turns it on and also forces it. Any
                    // other first character clears both flags.
                    prefs.routeFilesThroughUVC = items[2].charAt(0) == '1' || items[2].charAt(0) == '2';
                    prefs.forceRouteFilesThroughUVC = items[2].charAt(0) == '2';
                    prefs.save();
                    UVCLogger.log("Changing HTTP/RouteThroughUVC FileStore to: " + items[2]);
                    break;
                //COMMAND_RESTART_UVC        
                case 8:
                    application.restartApp(null, null);
                    break;
                //COMMAND_REFRESH_LINKS_TIMEOUT
                case 9:
                    if(items.length < 3)
                        break;
                    // A missing or unparsable value becomes 0. The static value is changed for the
                    // whole process and is also persisted under "RefreshLinksTimeOut".
                    RefreshConfig.DEFAULT_PRIORITY = NumberUtils.parseIntOrDefault(items[2], 0);
                    prefs.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setProperty(null, "RefreshLinksTimeOut", RefreshConfig.DEFAULT_PRIORITY);
                    prefs.save();
                    break;
                //COMMAND_FULLTEXT_REBUILD    
                case 10:
                    UVCLogger.log("Rebuilding FullText Indexes...");
                    // This rebuild runs directly on the dispatching thread, not in the background.
                    this.threadTable.getDatabaseManager().rebuildFullTextIndexes();
                    break;
                //COMMAND_CHANGE_TRAFFIC_CLASS
                case 11:
                    if(items.length < 3)
                        break;
                    // The parsed argument is stored in the static RefreshSettings.sessionCounter,
                    // and an unparsable one stores 0.
                    RefreshSettings.sessionCounter = NumberUtils.parseIntOrDefault(items[2], 0);
                    UVCLogger.log("Changing Socket Traffic Class to: " + items[2]);
                    break;
                //COMMAND_AUTOUPDATE Check
                case 12:
                    application.getAutoUpdateHandler().checkForUpdates(null, false, true);
                    UVCLogger.log("Force Autoupdate Called");
                    break;
                default:
                    break;
            }
        }
        super.dispatchMessage(mode, flags, text, cmd, prot, buff);        
    }
    
}
