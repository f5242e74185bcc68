// Stand-in for J7Goodies (com.strixcode.j7goodies), the Windows 7 taskbar library: not available here; it is only
// reached on Windows 7 or later. Only the members the project calls.
package com.strixcode.j7goodies;

import java.awt.Window;

import javax.swing.Icon;

/** The taskbar button of a window: thumbnail toolbar, progress bar and overlay icon. */
public class TaskbarButton {

    /** The progress shown on a taskbar button. */
    public static class ProgressBar {
        private long maximum;
        private long value;
        private ProgressState state = ProgressState.NONE;

        public void setMaximum(long maximum) {
            this.maximum = maximum;
        }

        public void setValue(long value) {
            this.value = Math.min(value, maximum);
        }

        public void setProgressState(ProgressState state) {
            this.state = state;
        }
    }

    private final Window window;
    private final ThumbnailToolBar thumbnailToolBar = new ThumbnailToolBar();
    private final ProgressBar progressBar = new ProgressBar();
    private Icon overlayIcon;

    public TaskbarButton(Window window) {
        this.window = window;
    }

    public ThumbnailToolBar getThumbnailToolBar() {
        return thumbnailToolBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Only kept here, whereas J7Goodies shows the icon over the window's taskbar button.
     */
    public void setOverlayIcon(Icon icon) {
        overlayIcon = icon;
    }

    public void dispose() {
        overlayIcon = null;
    }
}
