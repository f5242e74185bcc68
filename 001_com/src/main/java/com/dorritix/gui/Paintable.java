package com.dorritix.gui;

import java.awt.Graphics;

/**
 * An interface used to paint over text components being printed by the
 * TextPanePrinter.
 */
public interface Paintable {
	/**
	 * Paints overtop of the text component while it is being printed. 
	 * 
	 * @param g
	 *            an unclipped Graphics to paint on
	 */
	public void paintOver(Graphics g);

}
