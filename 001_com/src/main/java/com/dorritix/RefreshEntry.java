/*
 * Holds one pending screen refresh with its rate statistics and runs it at once or from a one-shot
 * Swing timer. inheritFrom copies counts and the running average from the replaced entry,
 * computeDelay turns them into a delay for scheduleRefresh, and a refresh clears screen
 * afterwards.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.UserInfoData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Timer;

class RefreshEntry implements ActionListener {
   private Date startTime;
   int refreshCount = 1;
   private final Date createdTime;
   private int sampleCount = 1;
   private int averageDelay = 2;
   private final UserInfoData userInfo;
   RefreshType refreshType;
   RefreshScreenInterface screen;
   private final Object data;
   private Timer timer;

   RefreshEntry(RefreshScreenInterface screen, RefreshType refreshType, Object data, UserInfoData userInfo) {
      this.userInfo = userInfo;
      this.screen = screen;
      this.refreshType = refreshType;
      this.data = data;
      this.startTime = this.createdTime = Calendar.getInstance().getTime();
   }

   void inheritFrom(RefreshEntry previous) {
      long millisPerMinute = 60000L;
      // Whole minutes, truncated: an entry started 4 min 59 s ago still counts as recent, so its
      // start time and count carry over; otherwise this entry keeps its own start and count 1.
      long minutes = (Calendar.getInstance().getTimeInMillis() - previous.startTime.getTime()) / millisPerMinute;
      if (minutes < 5L) {
         this.startTime = previous.startTime;
         this.refreshCount = previous.refreshCount + 1;
      }

      this.sampleCount = previous.sampleCount;
      this.averageDelay = previous.averageDelay;
   }

   synchronized void scheduleRefresh(int delay) {
      if (delay > 0) {
         this.timer = new Timer(delay, this);
         this.timer.setRepeats(false);
         this.timer.start();
      } else {
         this.screen.refreshScreen(this.refreshType, this.data);
         this.screen = null;
      }

   }

   // Delay in milliseconds: grows with recent refreshes (capped at 30 s) and is smoothed by a running average
   int computeDelay(int key) {
      // With refreshCount 2, averageDelay 2 and sampleCount 1: step 8, average (2+8)/2 = 5, result
      // (8+5)/2*1000 = 6000; the result is never below 3000, so it always starts a timer.
      int step = this.refreshCount * 4;
      if (step > 30) {
         step = 30;
      }

      this.averageDelay = (this.averageDelay * this.sampleCount + step) / (this.sampleCount + 1);
      ++this.sampleCount;
      return (step + this.averageDelay) / 2 * 1000;
   }

   public synchronized void actionPerformed(ActionEvent event) {
      if (this.screen != null) {
         this.screen.refreshScreen(this.refreshType, this.data);
      }

      this.screen = null;
   }
}
