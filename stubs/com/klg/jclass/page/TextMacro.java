// Stand-in for JClass PageLayout (com.klg.jclass.page): text filled in when a page is drawn.
package com.klg.jclass.page;

public class TextMacro {

    public static final TextMacro PAGE_NUMBER = new TextMacro();

    private TextMacro() {
    }

    /** The text of this macro on the page with the given 0-based index. */
    String evaluate(int pageIndex) {
        return Integer.toString(pageIndex + 1);
    }
}
