package com.dorritix.ui;

import javax.swing.JToolBar;

/**
 * Toolbar separator.
 */
public class ToolBarSeparator extends JToolBar.Separator {
}
