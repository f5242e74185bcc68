/*
 * Intercepts administrative control messages on a message connection and applies them to local
 * client settings before normal delivery. A message counts as a control message only when its cmd
 * field is 9 and flag bit 0x800 is set. Its text is split on carriage returns: the second part
 * selects the action and an optional third part carries an argument. The actions reset, disable,
 * enable or reindex the local database, change file-store and socket options, or restart or update
 * the app. Most of them persist their changes through the shared user preference object.
 */
package app.chat;

import app.contacts.UserPreferences;
import app.message.MessengerMessage;

import com.dorritix.WebDevAppBase;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

public class CommandHandler extends MessageConnection{
	private final WebDevAppBase app;
	public CommandHandler(WebDevAppBase app) {
		this.app=app;
	}
	@Override
	protected void deliverMessage(int fromUserId, int cmd, String msg, int messageVersion, MessengerMessage messageData, byte[] forData) {
		// The test reads messageData.cmd, not the cmd parameter, and needs both the command value
		// and the flag bit.
		if ((messageData.cmd==9) && (messageData.flags & 0x800)>0) {
			String[] parts=StringUtils.split(msg,'\r');
			// With fewer than two parts there is no action code, and returning here also skips the
			// superclass delivery, so such a message is dropped.
			if(parts.length<2){
				return;
			}
			UserPreferences userPreferenceData = (UserPreferences)this.app.getUserPreferenceData();

			// A missing or unparsable code parses to 0, which matches no case, so the message just
			// goes on to normal delivery.
			switch (NumberUtils.parseInt(parts[1],0)) {
				// 4 : Reset Local Database
				case 4:
					// Inventory defaults to true when there is no argument or an empty one; for
					// example "x\r4\r0" resets without inventory and "x\r4" resets with it.
					final boolean doInventory = 
						(parts.length == 2) ||
						(parts[2].length() == 0) ||
						(parts[2].charAt(0) == '1');
					// The reset runs on the thread pool so delivery is not held up; the log line
					// below is written before the reset finishes.
					app.getThreadPool().invokeInBackground(
						() -> userPreferenceData.resetLocalData(doInventory)
					);
					UVCLogger.logInfo("Resetting local database...");
					break;
				// 5 : Disable Local Database
				case 5:
					userPreferenceData.localDatabaseDisabled=true;

					AbstractLocalDatabaseManager lm=connectionHandler.getLocalManager();
					// A null manager means no local database is running, so only the in-memory
					// flag is set and preferences are not saved in that branch.
					if(lm!=null){
						lm.cleanup();
						connectionHandler.getSession().setLocalDatabaseEnabled(false);
						userPreferenceData.saveUserPreferences();
						UVCLogger.logInfo("Local database disabled...");
					}else{
						UVCLogger.logInfo("Local database already disabled...");
					}
					break;
				// 6 : Enable Local Database
				case 6:
					userPreferenceData.localDatabaseDisabled=false;
					userPreferenceData.refreshLocalDatabase();
					userPreferenceData.saveUserPreferences();
					UVCLogger.logInfo("Enabling local database...");
					break;
				// 7 : Change FileStore Protocol
				case 7:
					// Argument '1' turns on httpFileStore, '2' turns on both httpFileStore and
					// routeThroughUvc, and any other first character clears both.
					userPreferenceData.httpFileStore= parts[2].charAt(0)=='1' || parts[2].charAt(0)=='2';
					userPreferenceData.routeThroughUvc = parts[2].charAt(0) == '2';
					userPreferenceData.saveUserPreferences();
					UVCLogger.logInfo("Changing HTTP/RouteThroughUVC FileStore to: "+parts[2]);
					break;
				// 8: Restart application
				case 8:
					this.app.restartApp(null, null);
					break;
				// 9: links refresh timeout
				case 9:
					// The timeout is a static field, so it changes for every connection at once;
					// it is also written under RefreshLinksTimeOut in the local-store properties
					// and saved.
					ServerConnection.refreshTimeout=NumberUtils.parseInt(parts[2],0);
					userPreferenceData.getUserProperties(StoreType.LOCALSTORE)
						.setIntProperty(null,"RefreshLinksTimeOut", ServerConnection.refreshTimeout);
					userPreferenceData.saveUserPreferences();
					break;
				// 10: Rebuild all fulltext indexes
				case 10:
					UVCLogger.logInfo("Rebuilding FullText Indexes...");
					AbstractLocalDatabaseManager indexManager=connectionHandler.getLocalManager();
					if(indexManager!=null){
						indexManager.rebuildFullTextIndexes();
					}
					break;
				// 11: Changing Socket Traffic Class...
				case 11:
					// A static codec option, so the new value applies process-wide and is not
					// saved to preferences.
					ByteCodec.forceSocketReliabilityOptions = NumberUtils.parseInt(parts[2],0);
					UVCLogger.logInfo("Changing Socket Traffic Class to: "+parts[2]);
					break;
				// 12. Trigger Autoupdate within this client
				case 12:
					app.getAutoUpdateHandler().checkForUpdates(null, false, true);
					UVCLogger.logInfo("Force Autoupdate Called");
					break;
			}
		}
		// Runs for control messages too, after their action has been applied.
		super.deliverMessage(fromUserId, cmd, msg, messageVersion, messageData, forData);
	}
}
