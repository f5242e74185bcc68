package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;

class PageLoader implements SwingTask {
  private boolean loaded;
  final String url;
  final JEditorPane pane;

  PageLoader(String inUrl, JEditorPane p) {
    url = inUrl;
    pane = p;
    loaded = false;
  }

  /**
   * Runs off the Swing thread. It probes the URL with 60-second connect and read timeouts (1000 *
   * 60 ms).
   */
  public void run() {
    try   {
      URL target = new URL(url);
      URLConnection conn = target.openConnection();
      conn.setConnectTimeout(1000 * 60);
      conn.setReadTimeout(1000 * 60);

      // Only HTTP connections can set loaded, so other schemes always show the not-available text.
      if (conn instanceof HttpURLConnection) {
        HttpURLConnection hconn = (HttpURLConnection) conn;
        hconn.setInstanceFollowRedirects(false);
        // Redirects are not followed, and any status code counts as loaded. Only an exception
        // leaves loaded false.
        hconn.getResponseCode();  //do not execute in Swing thread
        loaded = true;
      }
    }
    catch(Throwable t) {
      //suppress any errors (this is an encompassing catch statement)
    }
  }

  public void runSwingUpdate()  {

    // The cursor is cleared before the page loads, so a failure below still restores it.
    pane.setCursor( null );

    try   {
      // setPage fetches the URL again, this time on the Swing side.
      if( loaded )  //then update editor pane
        pane.setPage( url );
      else
        pane.setText(LocaleUtils.getString(
            "Resources/MainPackage/LocaleInfo", "Not_available_at_this_time...") );
    }
    catch(Throwable tt) {
      // couldn't load page specified by url,
      // so display text in the editor pane.
      pane.setText( LocaleUtils.getString(
          "Resources/MainPackage/LocaleInfo", "Not_available_at_this_time...") );
    }

  }

}
