/*
 * Lets a tree node supply its own open and closed icons, text colour, font and label text for
 * display in a JTree.
 */
package com.dorritix.columns.model;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;

public interface TreeNodeAppearance {

    public abstract Icon getOpenIcon();

    public abstract Icon getClosedIcon();

    public abstract Color getTextColor();

    public abstract Font getFont();

    public abstract String getLabel(JTree jtree, boolean flag);
}
