/*
 * RichTextPane subclass that remembers the FontRenderContext of the last Graphics2D passed to
 * paintOver and builds font metrics from it through a reflective call to
 * FontDesignMetrics.getMetrics. The method lookup is done once and held in pasteMethod; a failed
 * lookup sets reflectionChecked, so later calls go straight to the default metrics.
 */
package com.dorritix.ui;

import com.dorritix.gui.Paintable;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Measures fonts with the render context of the last painted graphics.
 */
class FontRenderMetrics extends RichTextPane
implements Paintable {

  private final AtomicReference renderContext = new AtomicReference( null );

  @Override
  public void paintOver( Graphics g ) {

    if( g instanceof Graphics2D ) {
      renderContext.set( ( (Graphics2D) g).getFontRenderContext() );
    }
  }

  public FontMetrics getFontMetrics( Font font ) {

    // Default metrics are used before the first paint, when SystemUtils reports a major version
    // below 160, or once the lookup has failed.
    if( renderContext.get() == null ||
        SystemUtils.getJavaMajorVersion() < 160 ||
        reflectionChecked ) {
      return super.getFontMetrics( font );
    }

    if( pasteMethod == null ) {

      try {
        pasteMethod = getClass().getClassLoader()
            .loadClass( "sun.font.FontDesignMetrics" )
            .getMethod( "getMetrics", Font.class, FontRenderContext.class );
      }
      catch( Throwable t ) {
        UVCLogger.logException( t, null, true );
        reflectionChecked = true;
      }
    }

    if( pasteMethod != null ) {

      try {
        // A failed call is logged and falls back without setting reflectionChecked, so it is tried
        // again next time.
        return (FontMetrics) pasteMethod.invoke( null, font, renderContext.get() );
      }
      catch( Throwable t ) {
        UVCLogger.logException( t, null, true );
      }
    }

    return super.getFontMetrics( font );
  }
}
