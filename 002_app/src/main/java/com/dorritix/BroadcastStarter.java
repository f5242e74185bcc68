/*
 * Runs on its own thread to fetch the JMF.jar plugin into the UVC directory, load a new media
 * module and add its media view to the main window. The webDev.broadcasting flag is raised first
 * and lowered before each return shown. After the view is added, a notice is shown on the event
 * thread.
 */
package com.dorritix;

import com.dorritix.UnloadableModules.UnloadableMediaModuleInterface;
import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JOptionPane;

class BroadcastStarter extends Thread {

   final WebDevController controller;

   BroadcastStarter(WebDevController handler) {
      controller = handler;
   }

   @Override
   public void run() {
      controller.webDev.broadcasting = true;

      try {
         FileUtils.downloadFileWithProgress(controller.webDev, new URL(controller.webDev.config.pluginPath + "JMF.jar"), "JMF.jar", new java.io.File(controller.webDev.config.uvcDir), null);
      } catch (Throwable e) {
         UVCLogger.logException(e, "startBroadcast: " + e, false);
         controller.webDev.broadcasting = false;
         return;
      }

      // The old module is unloaded first. A new class loader is then built over the MEDIA module
      // URLs, with this class's loader as parent, so the new module class comes from those jars.
      controller.webDev.mediaModule.unload();
      controller.webDev.mediaUrls = controller.webDev.config.getModuleUrls("MEDIA");
      controller.webDev.mediaClassLoader = new URLClassLoader(controller.webDev.mediaUrls, getClass().getClassLoader());

      try {
         controller.webDev.mediaModule = (UnloadableMediaModuleInterface) controller.webDev.mediaClassLoader.loadClass("com.dorritix.UnloadableModules.UnloadableMediaModule").newInstance();
         controller.webDev.mediaModule.initialize(controller.webDev, controller.webDev.globalPool, controller.webDev.config.mediaPack);
      } catch (Throwable e) {
         // Load or initialize failures are only logged here; the view check below decides whether
         // to go on.
         UVCLogger.logException(e, null, true);
      }

      // A null view means there is no usable media module, so the flag is reset and nothing is
      // added.
      if (controller.webDev.mediaModule.getMediaView() == null) {
         controller.webDev.broadcasting = false;
         return;
      }

      controller.webDev.mainController.addView(controller.webDev.mediaModule.getMediaView());
      controller.webDev.broadcasting = false;
      LafHelper.invokeOnEdt(controller.webDev, LocaleUtils.getString("Resources/LocaleInfo", "BroadcastDownloadComplete"), LocaleUtils.getString("Resources/LocaleInfo", "UVC_Media"), JOptionPane.INFORMATION_MESSAGE);
   }
}
