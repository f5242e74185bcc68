package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Stand-in for the JDK's Windows look-and-feel combo box UI, which Windows JDKs carry in
 * java.desktop and Linux JDKs lack. It lets com.jgoodies.looks.windows.WindowsComboBoxUI (and the
 * project's WindowsResizableComboUI on it) compile and load on Linux; it behaves as the basic UI.
 * On a Windows JDK the module's own class takes precedence.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI {
}
