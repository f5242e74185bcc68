package com.dorritix.editor.html;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Reusable scratch collections for EditorStyleSheet's selector work. acquire() hands out a pooled
 * instance (or a new one); release() empties it and puts it back.
 */
class ScratchPool {

   /**
    * Shared by all threads and touched only under its own lock; it has no size limit, so it keeps
    * every instance ever released.
    */
   private static final Stack pool = new Stack();

   private Vector vector;
   private StringBuffer buffer;
   private Hashtable hashtable;

   static ScratchPool acquire() {
      synchronized (pool) {
         if (pool.isEmpty()) {
            return new ScratchPool();
         }

         return (ScratchPool)pool.pop();
      }
   }

   static void release(ScratchPool scratch) {
      // Cleared outside the lock before it goes back, so a later acquire gets it empty; a caller
      // must not use it after release.
      scratch.clear();

      synchronized (pool) {
         pool.push(scratch);
      }
   }

   /**
    * Made on first use and kept across releases, so later acquires reuse it.
    */
   Vector getVector() {
      if (vector == null) {
         vector = new Vector();
      }

      return vector;
   }

   StringBuffer getBuffer() {
      if (buffer == null) {
         buffer = new StringBuffer();
      }

      return buffer;
   }

   Hashtable getHashtable() {
      if (hashtable == null) {
         hashtable = new Hashtable();
      }

      return hashtable;
   }

   private void clear() {
      if (vector != null) {
         vector.removeAllElements();
      }

      if (buffer != null) {
         buffer.setLength(0);
      }

      if (hashtable != null) {
         hashtable.clear();
      }
   }
}
