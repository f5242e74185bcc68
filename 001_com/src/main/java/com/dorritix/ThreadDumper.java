/*
 * Writes text thread dumps into a StringWriter using the JVM's ThreadMXBean, with CRLF line
 * endings. dump chooses a lock-aware dump when the JVM supports both monitor and synchronizer
 * usage and a plain one otherwise; findDeadlocks writes only deadlocked threads and reports
 * whether any were found. Each thread goes through dumpThread, which writes a header line and then
 * the stack frames, marking the monitors held at each frame.
 */
package com.dorritix;

import java.io.StringWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

class ThreadDumper {
   private ThreadMXBean threadBean;
   private StringWriter output;
   /**
    * Shared prefix for every nested line of the dump.
    */
   private static String indent = "    ";

   public ThreadDumper(StringWriter output) {
      this.threadBean = ManagementFactory.getThreadMXBean();
      this.output = output;
   }

   public void dump() {
      if (this.threadBean.isObjectMonitorUsageSupported() && this.threadBean.isSynchronizerUsageSupported()) {
         this.dumpWithLocks();
      } else {
         this.dumpBasic();
      }

   }

   private void dumpBasic() {
      this.output.write("Full Java thread dump\r\n");
      long[] threadIds = this.threadBean.getAllThreadIds();
      // Integer.MAX_VALUE asks for the full stack; no lock data is requested, so dumpThread finds
      // no locked monitors and prints no lock lines.
      ThreadInfo[] infos = this.threadBean.getThreadInfo(threadIds, Integer.MAX_VALUE);
      ThreadInfo[] array = infos;
      int length = infos.length;

      for(int i = 0; i < length; ++i) {
         ThreadInfo info = array[i];
         this.dumpThread(info);
      }

   }

   private void dumpWithLocks() {
      this.output.write("Full Java thread dump with locks info\r\n");
      // Both flags ask for locked monitors and ownable synchronizers, which feed the per-frame
      // lock lines and the synchronizer list.
      ThreadInfo[] infos = this.threadBean.dumpAllThreads(true, true);
      ThreadInfo[] array = infos;
      int length = infos.length;

      for(int i = 0; i < length; ++i) {
         ThreadInfo info = array[i];
         this.dumpThread(info);
         this.writeLockedSynchronizers(info.getLockedSynchronizers());
      }

   }

   private void dumpThread(ThreadInfo info) {
      this.writeThreadHeader(info);
      StackTraceElement[] stackTrace = info.getStackTrace();
      MonitorInfo[] lockedMonitors = info.getLockedMonitors();

      for(int depth = 0; depth < stackTrace.length; ++depth) {
         StackTraceElement element = stackTrace[depth];
         this.output.append(indent + "at " + element.toString()).append("\r\n");
         MonitorInfo[] monitors = lockedMonitors;
         int length = lockedMonitors.length;

         for(int i = 0; i < length; ++i) {
            MonitorInfo monitor = monitors[i];
            // A monitor's locked depth is the index of the frame that acquired it, so each lock is
            // printed under that frame.
            if (monitor.getLockedStackDepth() == depth) {
               this.output.append(indent + "  - locked " + monitor).append("\r\n");
            }
         }
      }

      this.output.append("\r\n");
   }

   private void writeThreadHeader(ThreadInfo info) {
      // Gives a line like "worker" Id=12 in BLOCKED on lock=..., plus a second owned by line when
      // another thread holds that lock.
      this.output.append("\"" + info.getThreadName() + "\" Id=" + info.getThreadId() + " in " + info.getThreadState());
      if (info.getLockName() != null) {
         this.output.append(" on lock=").append(info.getLockName());
      }

      if (info.isSuspended()) {
         this.output.append(" (suspended)");
      }

      if (info.isInNative()) {
         this.output.append(" (running in native)");
      }

      this.output.append("\r\n");
      if (info.getLockOwnerName() != null) {
         this.output.append(indent + " owned by " + info.getLockOwnerName() + " Id=" + info.getLockOwnerId()).append("\r\n");
      }

   }

   private void writeLockedMonitors(ThreadInfo info, MonitorInfo[] monitors) {
      this.output.append(indent + "Locked monitors: count = " + monitors.length + "\r\n");
      MonitorInfo[] array = monitors;
      int length = monitors.length;

      for(int i = 0; i < length; ++i) {
         MonitorInfo monitor = array[i];
         this.output.append(indent + "  - " + monitor + " locked at \r\n");
         this.output.append(indent + "      " + monitor.getLockedStackDepth() + " " + monitor.getLockedStackFrame()).append("\r\n");
      }

   }

   private void writeLockedSynchronizers(LockInfo[] locks) {
      // The count line is written even when the array is empty, followed by a blank line.
      this.output.append(indent + "Locked synchronizers: count = " + locks.length).append("\r\n");
      LockInfo[] array = locks;
      int length = locks.length;

      for(int i = 0; i < length; ++i) {
         LockInfo lock = array[i];
         this.output.append(indent + "  - " + lock).append("\r\n");
      }

      this.output.append("\r\n");
   }

   public boolean findDeadlocks() {
      long[] threadIds;
      ThreadInfo[] infos;
      // findDeadlockedThreads covers both monitors and ownable synchronizers but is only allowed
      // when synchronizer usage is supported; otherwise only monitor deadlocks can be detected.
      if (this.threadBean.isSynchronizerUsageSupported()) {
         threadIds = this.threadBean.findDeadlockedThreads();
         // Both finders return null, not an empty array, when no thread is deadlocked.
         if (threadIds == null) {
            return false;
         }

         this.output.append("Deadlock found :-\r\n");
         infos = this.threadBean.getThreadInfo(threadIds, true, true);
         ThreadInfo[] array = infos;
         int length = infos.length;

         for(int i = 0; i < length; ++i) {
            ThreadInfo info = array[i];
            this.dumpThread(info);
            this.writeLockedSynchronizers(info.getLockedSynchronizers());
            this.output.append("\r\n");
         }
      } else {
         threadIds = this.threadBean.findMonitorDeadlockedThreads();
         if (threadIds == null) {
            return false;
         }

         // This branch writes no heading and no synchronizer lists, only the deadlocked threads'
         // stacks.
         infos = this.threadBean.getThreadInfo(threadIds, Integer.MAX_VALUE);
         ThreadInfo[] array = infos;
         int length = infos.length;

         for(int i = 0; i < length; ++i) {
            ThreadInfo info = array[i];
            this.dumpThread(info);
         }
      }

      // True means at least one deadlocked thread was written.
      return true;
   }
}
