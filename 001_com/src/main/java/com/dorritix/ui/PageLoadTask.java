package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;

/**
 * Task for url loading
 */
final class PageLoadTask implements SwingUpdateTask
{
    /**
     * State of page
     */
    private boolean loaded;

    /**
     * Url to load
     */
    final String url;

    /**
     * Pane to load
     */
    final JEditorPane pane;

    /**
     * Constructrs instance
     * 
     * @param url str addr
     * @param pane editor pane to update
     */
    PageLoadTask( String url, JEditorPane pane )
    {
        this.url = url;
        this.pane = pane;

        loaded = false;
    }

    @Override
    public void run()
    {
        try
        {
            // open connection
            URLConnection connection = new URL(url).openConnection();

            // set timeouts
            connection.setConnectTimeout( 60000 );
            connection.setReadTimeout( 60000 );

            // Only HTTP connections can be marked loaded; every other URL scheme shows the
            // not-available text.
            if (connection instanceof HttpURLConnection)
            {
                HttpURLConnection conn = (HttpURLConnection) connection;

                // do not follow redirects
                conn.setInstanceFollowRedirects( false );

                // call and ignore response
                conn.getResponseCode();

                // mark loaded flag
                loaded = true;
            }
        }
        catch (Throwable e)
        {
            // ignore exceptions as we handle general availability
        }
    }

    @Override
    public void runSwingUpdate()
    {
        // Clears the wait cursor set in loadPageInBackground, whether loading succeeded or not.
        pane.setCursor( null );

        try
        {
            if (loaded)
            {
                pane.setPage( url );
            }
            else
            {
                pane.setText( LocaleUtils.getString( "Resources/MainPackage/LocaleInfo",
                                                     "Not_available_at_this_time..." ) );
            }
        }
        catch (Throwable e)
        {
            pane.setText( LocaleUtils.getString( "Resources/MainPackage/LocaleInfo",
                                                 "Not_available_at_this_time..." ) );
        }
    }
}
