/*
 * Contract for a window menu: getting it, renaming it, releasing it, and getting its stay-on-top
 * item.
 */
package com.dorritix.services;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public interface WindowMenuInterface {

    public JMenu                     getWindowMenu();
    public void                      updateWindowMenuName();
    public void                      releaseWindowMenu();
    public JCheckBoxMenuItem         getStayOnTopMenuItem();
}
