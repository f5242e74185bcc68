package com.dorritix.ui;

import com.dorritix.richtext.SafeMenuBar;

/**
 * The 001 name of richtext.SafeMenuBar.
 */
public class ActionMenuBar extends SafeMenuBar {
}
