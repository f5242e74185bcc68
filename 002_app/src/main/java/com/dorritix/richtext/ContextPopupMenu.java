package com.dorritix.richtext;

import com.dorritix.ui.CustomPopupMenu;

/**
 * The 002 name of ui.CustomPopupMenu.
 */
public class ContextPopupMenu extends CustomPopupMenu {
}
