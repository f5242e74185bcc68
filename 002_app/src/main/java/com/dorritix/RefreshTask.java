/*
 * Delivers one refreshScreen call for a target, either at once or after a one-shot Swing timer,
 * and keeps the counters RefreshHandler uses to stretch delays for ids that are refreshed often.
 * schedule, actionPerformed and the handler's check-and-count all lock the task, so a pending
 * target is read and cleared under one monitor.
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

class RefreshTask implements ActionListener {
   private Date firstSeen;
   int refreshCount = 1;
   private Date lastSeen;
   private int averageCount = 1;
   private int averageDelay = 2;
   private UserInfoData user;
   RefreshType refreshType;
   RefreshScreenInterface target;
   private Object refreshArg;
   private Timer timer;

   RefreshTask(RefreshScreenInterface target, RefreshType refreshType, Object refreshArg, UserInfoData user) {
      this.user = user;
      this.target = target;
      this.refreshType = refreshType;
      this.refreshArg = refreshArg;
      this.firstSeen = this.lastSeen = Calendar.getInstance().getTime();
   }

   void inheritFrom(RefreshTask previous) {
      // keep counting while the previous task is younger than five minutes
      if((Calendar.getInstance().getTimeInMillis() - previous.firstSeen.getTime()) / 60000L < 5L) {
         this.firstSeen = previous.firstSeen;
         this.refreshCount = previous.refreshCount + 1;
      }

      this.averageCount = previous.averageCount;
      this.averageDelay = previous.averageDelay;
   }

   synchronized void schedule(int delay) {
      if(delay > 0) {
         this.timer = new Timer(delay, this);
         this.timer.setRepeats(false);
         this.timer.start();
      } else {
         this.target.refreshScreen(this.refreshType, this.refreshArg);
         this.target = null;
      }

   }

   int computeDelay(int id) {
      // Adds four seconds per request, capped at 30, then blends with the running average. With
      // refreshCount 3, averageDelay 2 and averageCount 1, delay is 12, the average becomes
      // (2+12)/2 = 7, and (12+7)/2 = 9, so the result is 9000 ms.
      int delay = this.refreshCount * 4;
      if(delay > 30) {
         delay = 30;
      }

      this.averageDelay = (this.averageDelay * this.averageCount + delay) / (this.averageCount + 1);
      ++this.averageCount;
      int seconds = (delay + this.averageDelay) / 2;
      // Id 100 always waits 60 seconds, though its average is still updated above.
      if(id == 100) {
         seconds = 60;
      }

      return seconds * 1000;
   }

   public synchronized void actionPerformed(ActionEvent event) {
      if(this.target != null) {
         this.target.refreshScreen(this.refreshType, this.refreshArg);
      }

      this.target = null;
   }
}
