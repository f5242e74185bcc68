/*
 * TextPanePrinter calls this to let a container view paint its rectangle.
 */
package com.dorritix.print;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface RectPainter {
	public void paint(Graphics g, Rectangle rect);
}
