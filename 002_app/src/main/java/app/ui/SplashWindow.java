/*
 * Shows one image in a borderless, non-focusable window centred on the screen, and disposes the
 * window on the first request to hide it.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Shows a splash screen centered on the screen
 *
 */
public class SplashWindow extends JWindow
{
    private JLabel label = null;

    /**
     * @param filename Resource name, resolved relative to this class
     */
    public SplashWindow(String filename)
    {
        // If the resource is missing, the window stays empty and unpositioned and label remains
        // null.
        URL url = getClass().getResource(filename);
        if (url == null) {
          return;
        }
        showCentered(new ImageIcon(url));
    }

    public SplashWindow(Icon icon)
    {
        showCentered(icon);
    }

    private void showCentered(Icon icon) {
        setFocusableWindowState(false);

        label = new JLabel(icon);

        getContentPane().add(label);
        pack();

        Dimension labelSize = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring is clamped at 0, so a 1400 px wide splash on a 1280 px screen is placed at x 0
        // rather than at -60.
        int locationX = (screenSize.width - labelSize.width) / 2;
        if (locationX < 0) {
            locationX = 0;
        }
        int locationY = (screenSize.height - labelSize.height) / 2;
        if (locationY < 0) {
            locationY = 0;
        }
        setLocation(locationX, locationY);
    }

    public void setVisible(boolean value)
    {
        // Only showing a hidden window reaches the superclass; any other call disposes the window
        // once, since label is cleared afterwards.
        if (value && !isVisible()) {
            super.setVisible(true);
        }
        else {
            if (label != null) {
                label = null;
                dispose();
            }
        }
    }

}
