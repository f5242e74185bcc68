/*
 * Holds one received record frame: a copy of its header and the body bytes read from the pool's
 * session, decrypted when asked.
 */
package app.db;

import com.dorritix.utils.UVCLogger;

import app.crypto.Cipher2;
import app.message.StatusRecord;

class RecordBuffer {
   byte[] data;
   int length;
   StatusRecord snapshot;

   public void copySnapshot(StatusRecord record, String name) {
      this.snapshot = new StatusRecord();
      this.snapshot.copyFrom(record);

   }

   void readBuffer(RecordSetPool pool, boolean encrypted) {
      try {
         int size = pool.getSession().getAvailableBytes();
         byte[] buffer = new byte[size];
         // The output array is 32 bytes larger than the read size; length, not data.length, tells
         // how many bytes are valid.
         this.data = new byte[size + 32];
         this.length = pool.getSession().readBytes(buffer, size);
         if(encrypted) {
            Cipher2 cipher = new Cipher2();
            cipher.setKey(pool.getSessionKey().key);
            cipher.process(buffer, this.data, this.length);
         } else {
            this.data = buffer;
         }

      } catch (Throwable e) {
         UVCLogger.logException(e, null, true);
      }
   }
}
