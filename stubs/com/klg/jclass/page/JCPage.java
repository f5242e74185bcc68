// Stand-in for JClass PageLayout (com.klg.jclass.page): a page template or a page of a document.
// A document page shares the template's fixed frames (header, footer) and has its own flow frame.
package com.klg.jclass.page;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCPage {

    final String name;
    final Rectangle2D pageSize;
    final Map<String, JCFrame> frames = new LinkedHashMap<>();
    /** Name of the frame the flow fills, and the template the flow goes on with. */
    String flowFrameName, flowPageName;
    int pageIndex = -1;

    JCPage(String name, Rectangle2D pageSize) {
        this.name = name;
        this.pageSize = pageSize;
    }

    /** A new document page from this template, with an empty flow frame. */
    JCPage createPage(int index) {
        JCPage page = new JCPage(name, pageSize);
        page.flowFrameName = flowFrameName;
        page.flowPageName = flowPageName;
        page.pageIndex = index;
        for (JCFrame frame : frames.values()) {
            if (frame.name.equals(flowFrameName))
                page.frames.put(frame.name, new JCFrame(frame.name, frame.x, frame.y, frame.width, frame.height));
            else
                page.frames.put(frame.name, frame);
        }
        return page;
    }

    JCFrame getFlowFrame() {
        return flowFrameName == null ? null : frames.get(flowFrameName);
    }

    public JCFrame stringToFrame(String frameName) {
        return frames.get(frameName);
    }

    public Rectangle2D getPageSize() {
        return pageSize;
    }

    public void draw(Graphics2D g) {
        for (JCFrame frame : new ArrayList<>(frames.values()))
            frame.draw(g, Math.max(0, pageIndex));
    }

    List<JCFrame> getFrames() {
        return new ArrayList<>(frames.values());
    }
}
