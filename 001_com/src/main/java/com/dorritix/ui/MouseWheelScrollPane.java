/*
 * Scroll pane that uses a GradientViewport and can switch to a plain, non-opaque look, swap in a
 * ScrollSpeedWheelListener stored as a client property, and attach a LayoutRefreshListener to its
 * first view.
 */
package com.dorritix.ui;

import com.dorritix.editor.ui.LayoutRefreshListener;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

//Scroll pane with mouse wheel scrolling control
public class MouseWheelScrollPane
extends JScrollPane {

  private boolean wheelScrolling = false;

  public MouseWheelScrollPane() {
    this( false );
  }

  /**
   * The JScrollPane constructor already runs updateUI while this flag still holds false, so the
   * settings are applied again once it has the real value.
   */
  public MouseWheelScrollPane( final boolean wheelScrolling ) {

    this.wheelScrolling = wheelScrolling;
    applyWheelSettings();
  }

  public void setWheelScrollAmount( final int scrollPageCount ) {
    // Stored under the MouseWheelController client property, where updateUI finds it again.
    putClientProperty( "MouseWheelController", new ScrollSpeedWheelListener( this, scrollPageCount ) );
  }

  public void updateUI() {

    // The stored listener is uninstalled before the UI delegate is replaced and installed again
    // afterwards, so it survives a look and feel change.
    final ScrollSpeedWheelListener oldListener = (ScrollSpeedWheelListener) getClientProperty( "MouseWheelController" );
    if( oldListener != null ) {
      oldListener.uninstall();
    }
    super.updateUI();
    applyWheelSettings();
    if( oldListener != null ) {
      oldListener.install();
    }
  }

  public void setViewportView( final Component view ) {

    // Only a view set while the viewport held none gets a LayoutRefreshListener; replacing an
    // existing view adds none.
    final boolean viewerReported = getViewport() != null && getViewport().getView() != null;
    super.setViewportView( view );
    if( !viewerReported && view != null ) {
      view.addComponentListener( new LayoutRefreshListener() );
    }
  }

  public void setViewportColor( final boolean horizontal, final Color projectorColor ) {

    JViewport viewport = getViewport();

    if( viewport == null ) {
      viewport = createViewport();
      setViewport( viewport );
    }

    if( viewport instanceof GradientViewport ) {
      ( (GradientViewport) viewport ).setGradient( horizontal, projectorColor );
    }
  }

  protected JViewport createViewport() {
    return new GradientViewport();
  }

  private void applyWheelSettings() {

    final JViewport viewport = getViewport();
    if( viewport instanceof GradientViewport ) {
      ( (GradientViewport) viewport ).setPlainLook( wheelScrolling );
    }
    if( wheelScrolling ) {
      setOpaque( false );
    }
  }
}
