package com.dorritix.editor.html;

import com.dorritix.WaitableFlag;
import com.dorritix.utils.UVCLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Reads an imported style sheet into the EditorStyleSheet and signals the flag when done, also
 * after a failure, so a caller waiting in EditorStyleSheet.loadSheet goes on.
 */
class RemoteSheetLoader implements Runnable {

   private final EditorStyleSheet sheet;
   private final URL url;
   private final WaitableFlag done;

   RemoteSheetLoader(EditorStyleSheet sheet, URL url, WaitableFlag done) {
      this.sheet = sheet;
      this.url = url;
      this.done = done;
   }

   public void run() {
      // No encoding is given, so the sheet is read in the platform default charset.
      try (Reader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
         sheet.loadRules(reader, url);
      }
      catch (Throwable t) {
         UVCLogger.logException(t, null, true);
      }
      finally {
         done.signal();
      }
   }
}
