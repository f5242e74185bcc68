/*
 * A JFrame base that routes window-opened, closing and deactivated events to overridable hooks,
 * and offers static helpers to test and set full maximization. Buffer strategies drop to a single
 * buffer when memoryMode reports low memory. Showing a window first applies the locale's component
 * orientation, and setVisibleSafely can show a frame off-screen and non-focusable before restoring
 * its place. installEscapeClose binds Escape to a CloseAction, which ends in closeWindow and
 * doClose(true) for subclasses to implement. updateUI rebuilds the frame when look-and-feel
 * decoration support changes, and dispose is skipped in debug mode.
 */
package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.AWTException;
import java.awt.BufferCapabilities;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class BaseWindow extends JFrame {
   /**
    * Returned by getMinimumSize and set on each content pane, so a window can shrink to 5 by 5
    * pixels.
    */
   private final Dimension minimumSize = new Dimension(5, 5);
   protected static final int MODE_OFF = 0;
   protected static final int MODE_AUTO = 1;
   protected static final int MODE_ON = 2;
   /**
    * Holds one of the MODE constants and starts off, so isLowMemory reports false until a subclass
    * changes it.
    */
   protected int memoryMode = 0;

   public BaseWindow() {
      this.init();
   }

   public BaseWindow(String title) {
      super(title);
      this.init();
   }

   private void init() {
   }

   protected void processWindowEvent(WindowEvent e) {
      super.processWindowEvent(e);
      // The hooks run after the default handling.
      if(e.getID() == WindowEvent.WINDOW_CLOSING) {
         this.onClosing();
      } else if(e.getID() == WindowEvent.WINDOW_OPENED) {
         this.onOpened();
      } else if(e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
         this.onDeactivated();
      }

   }

   protected void onClosing() {
   }

   protected void onOpened() {
   }

   protected void onDeactivated() {
      // On macOS an open menu is closed when the window loses activation.
      if(SystemUtils.isMacOs()) {
         MenuSelectionManager.defaultManager().clearSelectedPath();
      }

   }

   public static boolean isMaximized(Frame jFrame) {
      // In debug mode every frame reports as not maximized.
      if(SwingHelper.debugMode) {
         return false;
      } else {
         // A frame maximized in one direction only, or also iconified, does not count.
         return jFrame.getExtendedState() == Frame.MAXIMIZED_BOTH;
      }
   }

   public static boolean setMaximized(Frame jFrame, boolean maximized) {
      // Always true; the extended state is requested without checking the outcome.
      boolean result = true;
      if(maximized) {
         jFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
      } else {
         jFrame.setExtendedState(Frame.NORMAL);
      }

      return result;
   }

   // In auto mode, memory counts as low when 20 MB or less is still available to the heap
   private boolean isLowMemory() {
      if(this.memoryMode == 0) {
         return false;
      } else if(this.memoryMode == 2) {
         return true;
      } else {
         // Example: max 256 MB, total 200 MB and free 10 MB give 10 + 56 = 66 MB available, so
         // memory is not low; with total 254 MB and free 2 MB it is 4 MB, which is low.
         long maxMem = Runtime.getRuntime().maxMemory();
         long totalMemory = Runtime.getRuntime().totalMemory();
         long availMemory = Runtime.getRuntime().freeMemory();
         availMemory += maxMem - totalMemory;
         return availMemory <= 20971520L;
      }
   }

   public void createBufferStrategy(int numBuffers) {
      // Low memory forces single buffering whatever count the caller asked for.
      if(this.isLowMemory()) {
         numBuffers = 1;
      }

      super.createBufferStrategy(numBuffers);
   }

   public void createBufferStrategy(int numBuffers, BufferCapabilities caps) throws AWTException {
      if(this.isLowMemory()) {
         numBuffers = 1;
      }

      super.createBufferStrategy(numBuffers, caps);
   }

   public void setVisible(boolean b) {
      if(b) {
         // Orientation is applied to the whole component tree each time the window is shown, not
         // when it is hidden.
         this.applyComponentOrientation(LocaleUtils.getComponentOrientation());
      }

      super.setVisible(b);
   }

   public void setVisibleSafely(boolean useSafeLocation) {
      // Only Windows uses the off-screen placement; elsewhere the frame is just shown without
      // taking focus.
      if(!SystemUtils.isWindowsOs()) {
         useSafeLocation = false;
      }

      Point defPos = this.getLocation();
      // Captured before any change so the maximized state can be restored afterwards.
      boolean max = isMaximized(this);
      if(useSafeLocation) {
         if(max) {
            setMaximized(this, false);
         }

         // Far off-screen, so the first paint happens where it cannot be seen.
         this.setLocation(-5000, -5000);
      }

      // Not focusable while it is being shown, so the window does not take focus from another;
      // focusability returns at the end.
      this.setFocusableWindowState(false);
      this.setVisible(true);
      if(useSafeLocation) {
         // The frame is left iconified at its saved location. 7 is iconified plus maximized,
         // keeping the earlier maximized state.
         this.setExtendedState(Frame.ICONIFIED);
         this.setLocation(defPos);
         if(max) {
            this.setExtendedState(7);
         }
      }

      this.setFocusableWindowState(true);
   }

   public void hide() {
      // The frame is iconified before hiding only when all of these SystemUtils platform and
      // runtime checks hold.
      if(SystemUtils.isWindowsVistaOrLater() && SystemUtils.getJavaMajorVersion() == 160 && SystemUtils.getJavaMinorVersion() >= 10 && SystemUtils.getJavaMinorVersion() < 14 && !SystemUtils.isDirectDrawDisabled()) {
         this.setState(Frame.ICONIFIED);
      }

      super.hide();
   }

   public void doClose(boolean force) {
   }

   public void closeWindow() {
      // Subclasses give doClose its behavior; here it does nothing.
      this.doClose(true);
   }

   public void installEscapeClose() {
      CloseAction c1 = new CloseAction(this);
      // Escape works from any component in the window.
      KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "CloseAction");
      this.getRootPane().getActionMap().put("CloseAction", c1);
   }

   public void setContentPane(Container contentPane) {
      // The pane must be a JPanel, since it is cast to set the shared minimum size.
      super.setContentPane(contentPane);
      ((JPanel)contentPane).setMinimumSize(this.minimumSize);
   }

   public void updateUI() {
      // The component tree is updated first, so decoration support is read from the new look and
      // feel.
      SwingUtilities.updateComponentTreeUI(this);
      this.updateDecorations();
   }

   public void dispose() {
      // In debug mode windows are never released.
      if(SwingHelper.debugMode) {
         ;
      } else {
         super.dispose();
      }

   }

   public void update(Graphics g) {
      super.update(g);
   }

   private void updateDecorations() {
      boolean decorated = false;
      // Recorded before any dispose call, since disposing makes the frame not displayable.
      boolean visible = this.isVisible() && this.isDisplayable();
      if(JFrame.isDefaultLookAndFeelDecorated()) {
         decorated = UIManager.getLookAndFeel().getSupportsWindowDecorations();
         if(decorated && !this.isUndecorated()) {
            // The frame must be undisplayable before setUndecorated can change it, hence the
            // dispose and the re-show.
            this.dispose();
            this.setUndecorated(true);
            this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
            if(visible) {
               this.setVisible(true);
            }
         }
      }

      // Covers both a look and feel without decoration support and default decoration being turned
      // off.
      if(!decorated && this.isUndecorated()) {
         this.dispose();
         this.setUndecorated(false);
         if(visible) {
            this.setVisible(true);
         }
      }

   }

   public Dimension getMinimumSize() {
      return this.minimumSize;
   }
}
