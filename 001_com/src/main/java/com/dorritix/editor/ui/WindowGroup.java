/*
 * Keeps the windows of one named group, placing each new window from bounds saved in layout
 * properties under the group name and saving them again when it closes. showWindow and closeWindow
 * route real AWT windows through placeAndShow and removeAndSaveLayout and only track other
 * WindowInterface objects. The tracked list also drives look-and-feel and orientation refreshes.
 */
package com.dorritix.editor.ui;

import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.BaseWindow;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;

import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WindowGroup implements WindowGroupHandlerInterface {
    private final ArrayList windows = new ArrayList();
    private final String groupName;
    private Properties layoutProperties;
    private final boolean allowMaximize;

    public WindowGroup(String title, boolean allowMaximize) {
        this.groupName = title;
        this.allowMaximize = allowMaximize;
    }

    public void setLayoutProperties(Properties layoutProperties) {
        this.layoutProperties = layoutProperties;
        // Replacing the layout also forgets every tracked window, which resets the cascade offset
        // to zero.
        windows.clear();
    }

    public List getWindows() {
        return windows;
    }

	public void updateUI() {
		if (this.windows == null) {
			return;
		}
		
		// Only the first matching type is handled, with BaseWindow checked before SheetDialog and
		// then WindowInterface.
		for (Object w : this.windows) {
			if (w instanceof BaseWindow) {
				((BaseWindow)w).updateUI();
			} else if (w instanceof SheetDialog) {
				((SheetDialog)w).refreshLookAndFeel();
			} else if (w instanceof WindowInterface) {
				((WindowInterface)w).updateUI();
			}
		}
		
	}

	public void applyOrientation(ComponentOrientation orient) {
		if (this.windows == null) {
			return;
		}
		
		for (Object w : this.windows) {
			// Entries that are only WindowInterface objects are left unchanged.
			if (w instanceof BaseWindow) {
				((BaseWindow)w).applyComponentOrientation(orient);
			} else if (w instanceof SheetDialog) {
				((SheetDialog)w).applyComponentOrientation(orient);
			}
		}
		
	}

	@Override
	public void showWindow(WindowInterface wi, int tabHeight) {
        if (wi instanceof Window) {
            placeAndShow((Window) wi, tabHeight, true);
        } else {
            windows.add(wi);
        }
    }

    public synchronized void placeAndShow(Window w, int tabHeight, boolean setVisible) {
        // Indices 1 to 4 of the saved array are passed as the bounds, with tabHeight added to the
        // fourth; index 0 equal to 1 asks for maximizing and index 5 equal to 1 for always-on-top.
        int[] coordinates = SwingHelper.readWindowBounds(this.layoutProperties, groupName);
        if (coordinates != null) {
            // Each window already tracked shifts the first two bound values by 30, so a third
            // window is offset by 60; the new window is added to the list only afterwards.
            coordinates[1] += this.windows.size() * 30;
            coordinates[2] += this.windows.size() * 30;
            SwingHelper.setWindowBounds(w, coordinates[1], coordinates[2], coordinates[3], coordinates[4] + tabHeight);

            if (allowMaximize && w instanceof Frame && ((Frame) w).getState() != Frame.ICONIFIED && coordinates[0] == 1) {
                BaseWindow.setMaximized((Frame) w, true);
            }

            // Always-on-top does not depend on the group's allowMaximize flag.
            if (coordinates[5] == 1) {
                SwingHelper.setWindowAlwaysOnTop(w, true);
            }
        }

        windows.add(w);
        if (setVisible) w.setVisible(true);
    }

    @Override
    public void closeWindow(WindowInterface wi, int tabHeight) {
        if (wi instanceof Window) {
            removeAndSaveLayout((Window) wi, tabHeight);
        } else {
            windows.remove(wi);
        }
    }

    public synchronized void removeAndSaveLayout(Window w, int tabHeight) {
        // In debug mode the window is neither removed from the list nor saved.
        if (SwingHelper.debugMode) return;
        windows.remove(w);

        // Without layout properties the window is only removed.
        if (this.layoutProperties == null) return;

        SwingHelper.saveWindowBounds(w, this.layoutProperties, this.groupName, tabHeight);
    }
}
