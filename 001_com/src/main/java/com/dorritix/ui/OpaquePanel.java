/*
 * Panel that keeps a chosen opacity across look-and-feel changes by reapplying it after each
 * updateUI.
 */
package com.dorritix.ui;

import javax.swing.JPanel;

public class OpaquePanel extends JPanel {
	private boolean forceOpaque = false;
	
	public OpaquePanel() {
		this(false);
	};
	public OpaquePanel(boolean forceOpaque) {
		this.forceOpaque = forceOpaque;
		setOpaque(forceOpaque);
	}
	
	/**
	 * Takes effect at the next updateUI.
	 */
	public void setForceOpaque(boolean forceOpaque){
		this.forceOpaque = forceOpaque;
	}
	
	public void updateUI() {
		super.updateUI();
		setOpaque(forceOpaque);
	}
}
