/*
 * Supplies the appearance of a tree node: icons for the expanded and collapsed states, text
 * colour, font, and display text that can depend on expansion.
 */
package com.dorritix.h.renderer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;

public interface TreeNodeStyle {

    Icon getExpandedIcon();

    Icon getCollapsedIcon(); 

    Color getTextColor();

    Font getFont();

    String getDisplayText(JTree tree, boolean expanded);

}
