/*
 * Throttles screen refreshes per integer key, keeping one RefreshEntry per key in a synchronized
 * map. The first request for a key refreshes at once; later ones merge into a matching pending
 * entry or replace the entry with one whose delay grows with recent activity.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.UVCLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RefreshCacheManager {
   private final WebDevAppBase client;
   private final Map refreshEntries;

   public RefreshCacheManager(WebDevAppBase client) {
      this.refreshEntries = Collections.synchronizedMap(new HashMap(10));
      this.client = client;
   }

   public void clear() {
      // toArray copies the values under the map's lock; nulling each screen makes any
      // still-pending timer skip its refresh.
      Object[] entries = this.refreshEntries.values().toArray();

      for(int i = 0; i < entries.length; ++i) {
         RefreshEntry entry = (RefreshEntry)entries[i];
         entry.screen = null;
      }

      this.refreshEntries.clear();
   }

   public void refresh(int key, int hint, int userCode, RefreshScreenInterface screen, RefreshType type, Object data) {
      String userName = "";
      UserInfoData userInfo = this.client.getMessengerModule().getUserInfoDataFromCode(userCode, null);
      if (userInfo != null) {
         userName = userInfo.toString();
      }

      if (type == RefreshType.REFRESHUSERCACHE) {
         UVCLogger.logInfo("refreshCache full refresh from " + userName + " for " + key);
      } else {
         UVCLogger.logInfo("refreshCache normal refresh from " + userName + " for " + key);
      }

      RefreshEntry existing = (RefreshEntry)this.refreshEntries.get(key);
      RefreshEntry current;
      if (existing == null) {
         current = new RefreshEntry(screen, type, data, userInfo);
         // Zero refreshes synchronously and then clears the entry's screen, so a later request
         // can't merge into it.
         current.scheduleRefresh(0);
      } else {
         synchronized(existing) {
            // A pending refresh for the same screen and type is merged instead of rescheduled
            if (existing.screen == screen && existing.refreshType == type) {
               current = existing;
               ++existing.refreshCount;
            } else {
               current = new RefreshEntry(screen, type, data, userInfo);
               current.inheritFrom(existing);
               // Example: replacing an entry with refreshCount 1 made under five minutes ago
               // yields refreshCount 2 and a 6000 ms delay.
               current.scheduleRefresh(current.computeDelay(key));
            }
         }
      }

      if (current != existing) {
         this.refreshEntries.put(key, current);
      }

   }
}
