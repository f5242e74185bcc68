/*
 * Holds the arguments for one list-view update so it can be run later as a Runnable; run passes
 * them unchanged to the main controller's list view.
 */
package com.dorritix;

import java.util.List;

class ListUpdateTask implements Runnable {

   final List items;
   final String title;
   final String subtitle;
   final List tags;
   final boolean replaceExisting;
   final WebDevController controller;

   ListUpdateTask(WebDevController controller, List items, String title, String subtitle, List tags, boolean replaceExisting) {
      this.controller = controller;
      this.items = items;
      this.title = title;
      this.subtitle = subtitle;
      this.tags = tags;
      this.replaceExisting = replaceExisting;
   }

   public void run() {
      controller.webDev.mainController.getListView().update(items, title, subtitle, tags, replaceExisting);
   }
}
