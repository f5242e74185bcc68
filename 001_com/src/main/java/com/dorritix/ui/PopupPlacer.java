package com.dorritix.ui;

/**
 * Another 001 name of SwingHelper (drag and drop, autoscroll and painting helpers), under which
 * EnhancedTable, HtmlDropTarget and the attachment drop handler call it.
 */
public class PopupPlacer extends SwingHelper {
}
