package com.dorritix.richtext;

import com.dorritix.ui.PopupSeparator;

/**
 * The 002 name of ui.PopupSeparator.
 */
public class MenuSeparator extends PopupSeparator {
}
