/*
 * Swing timer that acts as its own listener and, on each tick, repaints its target only while
 * repainting is enabled and the target is showing.
 */
package com.dorritix.editor.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class RepaintTimer extends Timer implements ActionListener {
	private final Component target;
	/**
	 * Starts false, so ticks do nothing until enabled.
	 */
	private boolean repaintEnabled = false;

	public RepaintTimer(int delay, Component target) {
		super(delay, null);
		this.target = target;
		addActionListener(this);
	}

	public void setRepaintEnabled(boolean repaintEnabled) {
		this.repaintEnabled = repaintEnabled;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (target.isShowing() && repaintEnabled) {
			target.repaint();
		}
	}
}
