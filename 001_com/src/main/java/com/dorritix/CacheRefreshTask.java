/*
 * Runs one cache refresh for a command number. It first does command-specific work on the owner's
 * preferences and the local table cache. It then passes the same command, source id and arguments
 * to each active built-in module chosen by a flag mask, and to every loaded plugin module. All
 * state comes from the constructor.
 */
package com.dorritix;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.module.ModuleUtils;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.utils.NumberUtils;

import java.util.Arrays;
import java.util.Iterator;

class CacheRefreshTask implements Runnable {
   /**
    * Working copy read by run(): it starts as the constructor's array and becomes an empty array
    * when that is null, while originalArgs keeps the value as passed.
    */
   private String[] arguments;
   final String[] originalArgs;
   final int command;
   final int sourceId;
   final ApplicationHandler owner;

   CacheRefreshTask(ApplicationHandler applicationhandler, String[] originalarguments, int command, int sourceId) {
      this.owner = applicationhandler;
      this.originalArgs = originalarguments;
      this.command = command;
      this.sourceId = sourceId;
      this.arguments = this.originalArgs;
   }

   public void run() {
      // Replacing null keeps every later length check, and every module's refreshCache, working on
      // a non-null array.
      if(this.arguments == null) {
         this.arguments = new String[0];
      }

      switch(this.command) {
      case 16:
         int id = -1;
         String name = null;
         // File id and name are read only with at least three arguments and a second character of
         // '3' or higher in argument 0, and the name needs six or more. E.g.
         // {"a5","x","12","y","notes.txt","z"} gives id 12 and name notes.txt.
         if(this.arguments.length > 2 && this.arguments[0].length() > 1 && this.arguments[0].charAt(1) >= '3') {
            id = NumberUtils.parseInt(this.arguments[2], 0);
            if(this.arguments.length > 5) {
               name = this.arguments[4];
            }
         }

         // With a name the event is keyed by id and name; otherwise by id (-1 when the arguments
         // didn't qualify) and this task's sourceId.
         if(name != null) {
            this.owner.webDev.preferences.fireFileEvents(id, name, true, false);
         } else {
            this.owner.webDev.preferences.fireFileEvent(id, this.sourceId, true, false);
         }
         break;
      case 30:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
         // With local caching on, the four listed tables are flagged dirty for the current user
         // before the in-memory caches are cleared.
         if(this.owner.webDev.connection.isLocalCachingEnabled()) {
            this.owner.webDev.connection.getLocalManager().getTableManager().setTablesDirty(this.owner.webDev.connection.getUserIDCode(), new String[]{"User_ChatContactPermissions", "Groups", "GroupPermissions", "User_ChatContactSettings"});
         }

         // The command number itself maps to the table reference whose module user cache is
         // cleared.
         int tableRef = ModuleUtils.getTableRefFromAccountManagementFolderTableRef(this.command);
         this.owner.webDev.preferences.clearModuleUserCache(tableRef);
         this.owner.webDev.preferences.clearGroupFolders();
         this.owner.webDev.preferences.notifyUserCacheRefresh();
         break;
      default:
         break;
      case 100:
         // Command 100 passes -1 instead of a mapped table reference.
         this.owner.webDev.preferences.clearModuleUserCache(-1);
         this.owner.webDev.preferences.clearGroupFolders();
      }

      // One flag per module; all modules are refreshed unless the command supplies its own flags
      String moduleMask = "1111111111";
      // For command 100, argument 4 can replace the mask; a mask with fewer than seven characters
      // is ignored.
      if(this.command == 100 && this.arguments.length > 4 && this.arguments[4].length() > 6) {
         moduleMask = this.arguments[4];
      }

      // Only mask positions 0 to 3 and 6 are read, for contact, task, calendar, note and inbox;
      // the module must also be active. 49 is the character '1'.
      if(moduleMask.charAt(0) == 49 && this.owner.isModuleActive(ApplicationInterface.ModuleType.CONTACT)) {
         this.owner.webDev.unloadableModules.getModule(WebDev.TYPE_ADDRESS_BOOK).refreshCache(this.command, this.sourceId, this.arguments);
      }

      if(moduleMask.charAt(1) == 49 && this.owner.isModuleActive(ApplicationInterface.ModuleType.TASK)) {
         this.owner.webDev.unloadableModules.getModule(WebDev.TYPE_TASK).refreshCache(this.command, this.sourceId, this.arguments);
      }

      if(moduleMask.charAt(2) == 49 && this.owner.isModuleActive(ApplicationInterface.ModuleType.CALENDAR)) {
         this.owner.webDev.unloadableModules.getModule(WebDev.TYPE_CALENDAR).refreshCache(this.command, this.sourceId, this.arguments);
      }

      if(moduleMask.charAt(3) == 49 && this.owner.isModuleActive(ApplicationInterface.ModuleType.NOTE)) {
         this.owner.webDev.unloadableModules.getModule(WebDev.TYPE_NOTE).refreshCache(this.command, this.sourceId, this.arguments);
      }

      if(moduleMask.charAt(6) == 49 && this.owner.isModuleActive(ApplicationInterface.ModuleType.INBOX)) {
         this.owner.webDev.unloadableModules.getModule(WebDev.TYPE_INBOX).refreshCache(this.command, this.sourceId, this.arguments);
      }

      // Each entry of appConfig.allFiles is cast to PluginEntry, and entries without a loaded
      // module are skipped.
      Iterator iterator = Arrays.asList(this.owner.webDev.appConfig.allFiles).iterator();

      while(iterator.hasNext()) {
         PluginEntry plugin = (PluginEntry)iterator.next();
         if(plugin.getModule() != null) {
            plugin.getModule().refreshCache(this.command, this.sourceId, this.arguments);
         }
      }

   }
}
