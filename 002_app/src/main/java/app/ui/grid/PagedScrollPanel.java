/*
 * Wraps the f_2 panel with a wheel handler and an optional fixed width and height. A size of 0
 * means the real size is used.
 */
package app.ui.grid;

import com.dlsc.djt.a.E;
import com.dlsc.djt.a.L;
import com.dlsc.djt.a.f_2;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class PagedScrollPanel extends f_2 implements MouseWheelListener {

    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public PagedScrollPanel(L provider,
                         com.dlsc.djt.b.f_2 root,
                         E table) {
        super(provider, root, table);

        addMouseWheelListener(this);
    }

    @Override
    public int getHeight() {
        return fixedHeight != 0 ? fixedHeight : super.getHeight();
    }

    @Override
    public int getWidth() {
        return fixedWidth != 0 ? fixedWidth : super.getWidth();
    }

    public void configureAppearance(int width, int height, Font font, int fontSize) {
        // The font and fontSize arguments are accepted but not stored.
        this.fixedHeight = height;
        this.fixedWidth = width;
    }

    public boolean hasFixedHeight() {
        return fixedHeight != 0;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // This is the same clamp as the table's wheel handler, applied to the object a() returns.
        // For example, row 1 with -4 units gives 0 and calls c(0).
        int newRow = a().f() + e.getUnitsToScroll();
        if (newRow < 0) {
            a().c(0);
            newRow = 0;
        } else if (newRow >= a().g()) {
            newRow = a().g()-1;
        }

        a().d(newRow);
    }
}
