package com.dorritix.richtext;

import com.dorritix.utils.LookUtils;

import java.awt.Graphics;

import javax.swing.JTabbedPane;
import javax.swing.JToolTip;

/**
 * JTabbedPane with some minor tweaking for Windows
 */
 
public class ThemedTabbedPane extends JTabbedPane {
	
		/**
		 * Create the custom tooltip
		 */
		 
		public JToolTip createToolTip() {
			JToolTip tip = new RichTextToolTip();
			tip.setComponent(this);
			return tip;
		}

    public void paint(Graphics g) {
      super.paint(g);

      // Adjust the background of the gray part to the background of the tab.
      if (LookUtils.isWindows()) {
        // Paints over the bottom two pixel rows with the background, leaving the rightmost column
        // untouched.
        g.setColor(getBackground());
        g.drawLine(0, getHeight() - 2, getWidth() - 2, getHeight() - 2);
        g.drawLine(0, getHeight() - 1, getWidth() - 2, getHeight() - 1);
      }
    }
 
}
