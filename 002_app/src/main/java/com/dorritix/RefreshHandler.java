/*
 * Throttles screen refreshes per id. The first request for an id runs at once, and later ones are
 * deferred by a RefreshTask timer whose delay grows with how often that id is requested. tasks
 * maps each id to its latest task and is emptied only by clearTasks.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.UVCLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RefreshHandler {
   private AppContext app;
   private Map tasks = Collections.synchronizedMap(new HashMap(10));

   public RefreshHandler(AppContext app) {
      this.app = app;
   }

   public void clearTasks() {
      Object[] pending = this.tasks.values().toArray();

      // Clearing each target first turns any pending timer into a no-op, because
      // RefreshTask.actionPerformed skips a null target.
      for(int i = 0; i < pending.length; ++i) {
         ((RefreshTask)pending[i]).target = null;
      }

      this.tasks.clear();
   }

   public void scheduleRefresh(int id, int kind, int userCode, RefreshScreenInterface target, RefreshType type, Object arg) {
      // A null user only means the log line shows an empty name; the task still gets the null
      // user.
      UserInfoData user = this.app.getMessengerModule().getUserInfoDataFromCode(userCode, null);
      String userName = "";
      if(user != null) {
         userName = user.toString();
      }

      if(type == RefreshType.REFRESHUSERCACHE) {
         UVCLogger.log("refreshCache full refresh from " + userName + " for " + id);
      } else {
         UVCLogger.log("refreshCache normal refresh from " + userName + " for " + id);
      }

      RefreshTask existing = (RefreshTask)this.tasks.get(id);
      Object unused = null;
      RefreshTask task;
      if(existing == null) {
         task = new RefreshTask(target, type, arg, user);
         task.schedule(0);
      } else {
         synchronized(existing) {
            // A task that has already refreshed has a null target, so a match here means an
            // identical refresh is still pending, and only its counter grows.
            if(existing.target == target && existing.refreshType == type) {
               // same pending refresh: only count the repeated request
               task = existing;
               ++existing.refreshCount;
            } else {
               task = new RefreshTask(target, type, arg, user);
               task.inheritFrom(existing);
               // The new task carries over the count and the running average, so repeated requests
               // lengthen the wait. The old task's timer keeps running.
               task.schedule(task.computeDelay(id));
            }
         }
      }

      if(task != null && task != existing) {
         this.tasks.put(id, task);
      }

   }
}
