// Stand-in for JClass PageLayout (com.klg.jclass.page): a document of pages made from templates.
// Text and tables given to its flow fill the flow frame of the current page; when a line or table
// row does not fit, a new page is made from the template the page names (FLOWPAGE).
package com.klg.jclass.page;

import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class JCDocument {

    private final JCPrinter printer;
    private final List<JCPage> templates = new ArrayList<>();
    private final List<JCPage> pages = new ArrayList<>();

    public JCDocument(JCPrinter printer, List templates) {
        this.printer = printer;
        for (Object template : templates)
            this.templates.add((JCPage) template);
    }

    public JCPrinter getPrinter() {
        return printer;
    }

    public JCPage stringToTemplate(String name) {
        for (JCPage template : templates)
            if (template.name.equals(name))
                return template;
        return null;
    }

    /** The pages; a document always has at least its first page. */
    public List getPages() {
        if (pages.isEmpty() && !templates.isEmpty())
            newPage();
        return pages;
    }

    public int getPageCount() {
        return getPages().size();
    }

    JCPage getCurrentPage() {
        getPages();
        return pages.get(pages.size() - 1);
    }

    JCPage newPage() {
        JCPage template = templates.get(0);
        if (!pages.isEmpty()) {
            JCPage last = pages.get(pages.size() - 1);
            JCPage named = last.flowPageName == null ? null : stringToTemplate(last.flowPageName);
            if (named != null)
                template = named;
        }
        JCPage page = template.createPage(pages.size());
        pages.add(page);
        return page;
    }

    /** Places a block in the flow frame, going on to a new page when it does not fit. */
    void place(JCFrame.Block block, JCFrame.Block repeatedHeader) {
        JCFrame frame = getCurrentPage().getFlowFrame();
        if (frame == null)
            throw new IllegalStateException("the page template has no flow frame");
        double needed = block.getHeight() + (repeatedHeader != null && frame.blocks.isEmpty() ? repeatedHeader.getHeight() : 0);
        if (needed > frame.getRemainingHeight() && !frame.blocks.isEmpty()) {
            frame = newPage().getFlowFrame();
        }
        if (repeatedHeader != null && frame.blocks.isEmpty())
            frame.blocks.add(repeatedHeader);
        frame.blocks.add(block);
    }

    public void print() {
        print(printer);
    }

    public void print(JCPrinter out) {
        int last = out.outputPageEnd < 0 ? getPageCount() - 1 : Math.min(out.outputPageEnd, getPageCount() - 1);
        print(out, Math.max(0, out.getOutputPageStart()), last);
    }

    /** Prints the pages first..last (0-based, inclusive) to the printer. */
    public void print(JCPrinter out, int first, int last) {
        List pageList = getPages();
        Rectangle2D size = ((JCPage) pageList.get(0)).getPageSize();
        out.setup();
        if (out instanceof JCAWTPrinter) {
            // an AWT printer runs the job on its own thread and draws the pages itself
            JCAWTPrinter awt = (JCAWTPrinter) out;
            awt.document = this;
            awt.firstToPrint = first;
            awt.lastToPrint = last;
            out.openDocument(size);
            out.closeDocument(size);
            return;
        }
        out.openDocument(size);
        int copies = Math.max(1, out.numCopies);
        List<Integer> order = new ArrayList<>();
        for (int i = first; i <= last && i < pageList.size(); i++)
            order.add(i);
        if (out.reverseOrder)
            java.util.Collections.reverse(order);
        List<Integer> sequence = new ArrayList<>();
        if (out.collate || copies == 1) {
            for (int c = 0; c < copies; c++)
                sequence.addAll(order);
        } else {
            for (Integer i : order)
                for (int c = 0; c < copies; c++)
                    sequence.add(i);
        }
        for (Integer i : sequence) {
            JCPage page = (JCPage) pageList.get(i);
            out.beginPage(page.getPageSize(), i);
            page.draw((Graphics2D) out.getGraphics());
            out.endPage(page.getPageSize());
        }
        out.closeDocument(size);
    }
}
