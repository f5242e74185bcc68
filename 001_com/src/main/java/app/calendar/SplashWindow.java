/*
 * Undecorated, non-focusable window that shows one icon, sized to the icon and centred on the
 * screen. The first setVisible(true) shows it. Any later call that is not a fresh show disposes
 * the window once and drops the label, so a repeated call does nothing.
 */
package app.calendar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashWindow extends JWindow {
    private JLabel iconLabel;

    public SplashWindow(String app) {
        this.iconLabel = null;
        // The string is a classpath resource path. If it is not found, no content is added and the
        // window stays empty.
        URL url = getClass().getResource(app);
        if (url == null) {
            return;
        }
        showSplash(new ImageIcon(url));
    }

    public SplashWindow(Icon icon) {
        this.iconLabel = null;
        showSplash(icon);
    }

    private void showSplash(Icon icon) {
        setFocusableWindowState(false);
        this.iconLabel = new JLabel(icon);
        getContentPane().add(this.iconLabel);
        pack();
        Dimension resolution = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed window and clamps to 0 when the image is larger than the screen.
        // Example: a 1920x1080 screen and a 400x300 image give (760, 390).
        int width = (resolution.width - getSize().width) / 2;
        if (width < 0) {
            width = 0;
        }
        int height = (resolution.height - getSize().height) / 2;
        if (height < 0) {
            height = 0;
        }
        setLocation(width, height);
    }

    @Override // java.awt.Window, java.awt.Component
    public void setVisible(boolean f) {
        // setVisible(true) on a hidden window shows it. Every other call disposes the window, but
        // only while the label is still set.
        if (f && !isVisible()) {
            super.setVisible(true);
        } else if (this.iconLabel != null) {
            this.iconLabel = null;
            dispose();
        }
    }
}
