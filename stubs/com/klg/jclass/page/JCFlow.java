// Stand-in for JClass PageLayout (com.klg.jclass.page): the running text of a document. It fills
// the flow frame of the document's pages and starts new pages as needed.
package com.klg.jclass.page;

public class JCFlow {

    private final JCDocument document;
    private final JCTextStyle style = JCTextStyle.NORMAL;

    public JCFlow(JCDocument document) {
        this.document = document;
    }

    private JCFrame scratch() {
        // a line is built in a scratch frame and placed on the page when it is closed
        return new JCFrame("flow", 0, 0, document.getCurrentPage().getFlowFrame().width, Double.MAX_VALUE);
    }

    private JCFrame current;

    public void print(String text) {
        if (current == null)
            current = scratch();
        current.print(style, text);
    }

    public void tab() {
        if (current == null)
            current = scratch();
        current.tab(style);
    }

    public void newLine() {
        if (current == null)
            current = scratch();
        current.newLine(style);
        for (JCFrame.Block block : current.blocks)
            document.place(block, null);
        current = null;
    }

    /** Places the table's rows in the flow; the header rows repeat at the top of each page. */
    public void print(JCPageTable table) {
        if (current != null)
            newLine();
        JCFrame.Block header = table.getHeaders() == null ? null : table.getHeaders().rowBlock(0);
        int rows = table.getRowCount();
        if (header != null)
            document.place(header, null);
        for (int r = 0; r < rows; r++) {
            if (table.hasRow(r))
                document.place(table.rowBlock(r), header);
        }
    }
}
