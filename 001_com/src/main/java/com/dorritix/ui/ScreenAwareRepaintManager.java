/*
 * Repaint manager that, when built with autoFlush, checks the screen setup every 30 seconds and
 * resets its double-buffer size limit when the screen count or a screen's bounds change, or when
 * more than two hours have passed since the last reset.
 */
package com.dorritix.ui;

import com.dorritix.utils.SystemUtils;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RepaintManager;
import javax.swing.Timer;

public class ScreenAwareRepaintManager
extends RepaintManager
implements ActionListener {

  private Timer refreshTimer;
  private Rectangle[] screenBounds;
  /**
   * Set at construction, so the two-hour limit counts from when the manager was created.
   */
  private long lastRefreshTime = System.currentTimeMillis();

  public ScreenAwareRepaintManager( boolean autoFlush ) {

    if( autoFlush ) {

      refreshTimer = new Timer( 30000, this );
      refreshTimer.start();
    }
  }

  public void actionPerformed( ActionEvent evt ) {

    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] screenDevices = ge.getScreenDevices();
    if( screenDevices == null ) {
      return;
    }

    if( screenBounds == null ) {
      screenBounds = new Rectangle[screenDevices.length];
    }

    boolean screenChanged = false;

    // A new screen count replaces the array with empty slots, which the loop fills, so every
    // screen is read again on that tick.
    if( screenDevices.length != screenBounds.length ) {

      screenChanged = true;
      screenBounds = new Rectangle[screenDevices.length];
    }

    for( int i = 0;i < screenDevices.length;i++ ) {

      // Null slots are filled without counting as a change; on the first tick with two screens
      // both are stored and nothing resets unless two hours have passed.
      if( screenBounds[i] == null ) {
        screenBounds[i] = screenDevices[i].getDefaultConfiguration().getBounds();
        continue;
      }
      if( !screenDevices[i].getDefaultConfiguration().getBounds().equals( screenBounds[i] ) ) {

        screenChanged = true;
        screenBounds[i] = screenDevices[i].getDefaultConfiguration().getBounds();
        // Stops at the first changed screen, so later screens are compared on the next tick.
        break;
      }
    }

    if( screenChanged || System.currentTimeMillis() - lastRefreshTime > 3600000 * 2 ) {

      lastRefreshTime = System.currentTimeMillis();

      if( SystemUtils.getJavaMajorVersion() >= 160 ) {
        setDoubleBufferMaximumSize( null );
      }
      else {
        Dimension oldSize = getDoubleBufferMaximumSize();
        setDoubleBufferMaximumSize( new Dimension( 0, 0 ) );
        setDoubleBufferMaximumSize( oldSize );
      }
    }
  }
}
