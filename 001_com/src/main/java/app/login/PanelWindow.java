package app.login;

import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;
import com.dorritix.services.WindowMenuInterface;
import com.dorritix.ui.ActionMenuBar;
import com.dorritix.ui.BaseWindow;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Frame hosting one pluggable panel. A static registry of weak references tracks every open
 * instance.
 */
public class PanelWindow extends BaseWindow implements WindowInterface
   {

   protected WindowGroupHandlerInterface groupHandler;

   // the detail panel we are hosting
   //
   protected PluggablePanelInterface detailPanel;
   protected Frame frame;

   private ActionMenuBar menuBar;
   private CustomToolBar toolBar;
   private int showState;
   // menu and toolbar items we have created
   //
   private ModuleActionComponentData[] menuItems;
   private ModuleActionComponentData[] toolbarItems;

   // our menu on the main menu's Window menu list
   //
   private WindowMenuInterface windowMenu;

   private final WeakReference selfRef;

   /**
    * Holds weak references so the registry never keeps a window alive. Entries are removed in
    * cleanup().
    */
   private static final ArrayList openWindows = new ArrayList();

   /**
    * Constructor
    */
   public PanelWindow(Frame parentFrame, PluggablePanelInterface panel, WindowGroupHandlerInterface group)
      {
      memoryMode = 1;
      groupHandler = group;
      detailPanel = panel;
      frame = parentFrame;
      // One reference object is kept so cleanup() can remove this exact entry from the list.
      selfRef = new WeakReference(this);
      openWindows.add(selfRef);
      }

   public static  WindowInterface[]   getOpenWindows()
      {
      // Skips entries whose window has already been collected, returning only live windows.
      ArrayList   wins = new ArrayList(openWindows.size());
      
      for (Object win : openWindows)
         {
         WeakReference   ref = (WeakReference) win;
         WindowInterface window = (WindowInterface) ref.get();
         if (window != null)  // still alive
            {
            wins.add(window);
            }
         }
      
      return (WindowInterface[]) wins.toArray(new WindowInterface[wins.size()]);
      }

   /**
    * Set up the window and populate it.
    */
   public void initWindow()
      {
      // show a wait cursor on the parent frame until the window is placed
      //
      frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // do a little filling of stuff we can do here
      //
      configure();

      // closing is handled by our window listener
      //
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      addWindowListener(new PanelWindowListener(this));

      // set the window icon
      //
      setWindowIcon();
      
      // The panel is added before initialize(), which receives this window as both arguments.
      getContentPane().add(detailPanel.getPanel(), BorderLayout.CENTER);
      detailPanel.initialize(this, this);
      }

   protected void setWindowIcon()
      {
      ImageIcon smallIcon = detailPanel.getIcon(PluggablePanelInterface.IconType.SMALL);
      // with no icon of its own, or on a Mac, the window takes the parent frame's icon
      //
      if ((smallIcon == null) || SystemUtils.isMacOs())
         {
         SwingHelper.copyFrameIcon(this, frame);
         }
      else
         {
         Image smallImage = smallIcon.getImage();
         ImageIcon largeIcon = detailPanel.getIcon(PluggablePanelInterface.IconType.LARGE);
         // When both sizes exist, both are supplied so the platform can choose. Otherwise only the
         // small image is set.
         if (largeIcon != null)
            {
            ArrayList icons = new ArrayList();
            icons.add(smallImage);
            icons.add(largeIcon.getImage());
            SwingHelper.setFrameIconImages(this, smallImage, icons);
            }
         else
            {
            setIconImage(smallImage);
            }
         }
      }

   /**
    * Make this window the active window again. This will
    * restore the window if it is minimized, then activate it.
    */
   @Override
   public void activate()
      {
      // toFront alone does not restore a minimized frame, so the window is de-iconified first.
      if (getState() == Frame.ICONIFIED)
         {
         setState(Frame.NORMAL);
         }
      toFront();
      }

   /**
    * Get the detail panel contained in this window
    */
   @Override
   public PluggablePanelInterface getDetailPanel()
      {
      return detailPanel;
      }

   /**
    * Return the window group handler for this window.
    */
   @Override
   public WindowGroupHandlerInterface getWindowGroupHandler()
      {
      return groupHandler;
      }

   /**
    * Create a Window menu for this window. The menu is stored locally.
    */
   public WindowMenuInterface createWindowMenu(MenuBuilderInterface menuBuilder, boolean focusManager, boolean focusChooser)
      {
      windowMenu = menuBuilder.getWindowMenuHandler(this, focusManager, focusChooser);
      return windowMenu;
      }

   /**
    * Fill in other window-related parameters
    */
   private void configure()
      {
      }

   /**
    * Set the title of the window and also force an update of the associated window menu name.
    * @param title - the title to change the window to.
    */
   @Override
   public void setTitle(String title)
      {
      super.setTitle(title);
      // Keeps the Window-menu entry in step with the title. Before createWindowMenu runs, there is
      // no menu to update.
      if (windowMenu != null)
         {
         windowMenu.updateWindowMenuName();
         }
      }

   /**
    * Close the window. The detail panel is asked first and may refuse; if it agrees, the window is cleaned up.
    */
   @Override
   public void doClose(boolean userRequested)
      {
      // if the current module has something to say, give the user a chance to cancel the operation or turn it off
      //
      if (detailPanel.componentClosing(userRequested))
         {
         cleanup();
         }
      }

   /**
    * This cleans up any system resources allocated for this window
    * as well as any contained panels.
    */
   @Override
   public void cleanup()
      {
      if (windowMenu != null)
         {
         windowMenu.releaseWindowMenu();
         }
      if (groupHandler != null)
         {
         // Passes the state recorded in setupWindowLocation back to the group handler.
         groupHandler.closeWindow(this, showState);
         }
      if (toolBar != null)
         {
         toolBar.removeAll();
         }
      if (menuBar != null)
         {
         menuBar.removeAll();
         }
      // The panel is detached before dispose so it is not destroyed along with this window.
      getContentPane().remove(detailPanel.getPanel());
      dispose();
      openWindows.remove(selfRef);
      // Fields are nulled on a later event-queue pass, so events already queued still see valid
      // references.
      SwingUtilities.invokeLater(
         () ->
             {
            removeAll();
            detailPanel = null;
            groupHandler = null;
            frame = null;
            menuItems = null;
            toolbarItems = null;
            windowMenu = null;
            }
         );
      }

   /**
    * Return the current set of menu items. This can be compared with a new set of menu items before using setMenuItems to see if a menu rebuild is necessary.
    */
   @Override
   public ModuleActionComponentData[] getMenuItems()
      {
      return menuItems;
      }

   /**
    * Return the current set of toolbar items. This can be compared with a new set of toolbar items before using setToolbarItems to see if a menu rebuild is necessary.
    */
   @Override
   public ModuleActionComponentData[] getToolbarItems()
      {
      return toolbarItems;
      }

   /**
    * Set menu items for this window. The menu bar is created if needed and the items are added to it. If the items are null, nothing is added.
    */
   @Override
   public void setMenuItems(ModuleActionComponentData[] items)
      {
      // Stored even when null, so getMenuItems reflects the last call.
      menuItems = items;

      // if nothing to do, just return
      //
      if (items == null)
         {
         return;
         }

      // create a menu if we don't have one already
      //
      if (menuBar == null)
         {
         menuBar = new ActionMenuBar();
         setJMenuBar(menuBar);
         }
      else
         {
         menuBar.removeAll();
         }

      // Earlier items are cleared above, so each call replaces the bar's contents.
      for (ModuleActionComponentData item : items)
         {
         menuBar.add(item.getComponent());
         }
      }

   /**
    * Set toolbar items for this window. The toolbar is created if needed and the items are added to it. If the items are null, nothing is added.
    */
   @Override
   public void setToolbarItems(ModuleActionComponentData[] items)
      {
      toolbarItems = items;

      // if nothing to do, just return
      //
      if (items == null)
         {
         return;
         }

      // create a toolbar if we don't have one already
      //
      if (toolBar == null)
         {
         toolBar = new CustomToolBar();
         toolBar.setRollover(true);
         // The toolbar is created once and placed north of the panel.
         getContentPane().add(toolBar, BorderLayout.NORTH);
         }
      else
         {
         toolBar.removeAll();
         }

      for (ModuleActionComponentData item : items)
         {
         toolBar.add(item.getComponent());
         }
      }

   /**
    * Set up the window location on the screen
    *
    * @param centerInParent -- true to center the window in parent, otherwise center it absolutely
    */
   @Override
   public void setupWindowLocation(boolean centerInParent, int state)
      {
      showState = state;

      // update the window title from the component, and move the window to the specified location
      //
      setTitle(detailPanel.getTitle());
      // The title is set before centering and showing so the window-menu name is current.
      SwingHelper.centerWindow(this, centerInParent, false);

      // show the window appropriately
      //
      if (groupHandler != null)
         {
         groupHandler.showWindow(this, state);
         }
      else
         {
         setVisible(true);
         }
      // Clears the wait cursor that initWindow set on the parent frame.
      frame.setCursor(null);

      }

   }
