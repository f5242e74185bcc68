/*
 * Holds one emoticon's icon, source URL, label, typed codes and animation flag; EmoticonManager
 * sizes codes at twice the code count and fills codes and text after construction.
 */
package app.ui;

import java.net.URL;

import javax.swing.ImageIcon;

class EmoticonEntry {
    ImageIcon icon;
    URL url;
    String text;
    String[] codes;
    boolean animated = false;
    final EmoticonManager manager;   // owner

    EmoticonEntry(EmoticonManager owner, ImageIcon icon, URL url, int codeCount, boolean animated) {
        super();
        manager = owner;
        this.icon = icon;
        this.url = url;
        this.codes = new String[codeCount];
        this.animated = animated;
    }
}
