package com.dorritix.richtext;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import com.dorritix.editor.ui.LayoutRefreshListener;

/**
 * Subclass of JScrollPane that uses a GradientViewport and can optionally
 * be transparent.
 */

public class StyledScrollPane extends JScrollPane {

	private boolean transparent=false;
	
	public StyledScrollPane() {
		this(false);
	}
		
	/**
	 * Creates a scroll pane with the specified transparent property.
	 * If this is true, the viewport will be flat and the scroll pane
	 * will not be opaque.
	 */
	 public StyledScrollPane(boolean inTransparent) {
	   	 transparent=inTransparent;
		 // The superclass constructor runs updateUI before this field is assigned, so the settings
		 // are applied again here with the real value.
		 applyViewportSettings();
	 }
	 
	 public void updateUI() {
	 	super.updateUI();
		// Reapplied after every look-and-feel change so the flat look and opacity survive a new
		// UI.
		applyViewportSettings();
	 }

	public void setViewportView(Component view) {
		// Only the first non-null view gets a LayoutRefreshListener; replacing an existing view
		// adds none.
		boolean firstSet = getViewport() == null || getViewport().getView() == null;
		super.setViewportView(view);
		if (firstSet && view != null)
			view.addComponentListener(new LayoutRefreshListener());
	}
	
	public void setViewportBackground(boolean backgroundOpaque, Color c) {
		JViewport vp = getViewport(); // check for uninitialized viewport
		// createViewport returns a GradientViewport, so the gradient call below applies.
		if (vp == null)
			setViewport(vp=createViewport());
			
		if (vp instanceof GradientViewport)
			((GradientViewport)vp).setGradientBackground(backgroundOpaque, c);
	}

	protected JViewport createViewport() {
		return new GradientViewport();
	}

	/**
	 * Applies the current transparent property.
	 * The viewport is only updated if it is a GradientViewport.
	 */
	private void applyViewportSettings() {
		JViewport vp = getViewport();
		if (vp instanceof GradientViewport)
			((GradientViewport)vp).setFlatLook(transparent);	
		// Only ever clears opacity; a non-transparent pane keeps its current opacity.
		if (transparent)
			setOpaque(false);			
	}

}
