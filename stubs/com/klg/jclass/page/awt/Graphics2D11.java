// Stand-in for JClass PageLayout (com.klg.jclass.page.awt): page graphics drawing onto an AWT
// Graphics (a print job's or none, for measuring).
package com.klg.jclass.page.awt;

import com.klg.jclass.page.Graphics2DBase;

import java.awt.Graphics;

public class Graphics2D11 extends Graphics2DBase {

    public Graphics2D11(Graphics g) {
        super(g);
    }
}
