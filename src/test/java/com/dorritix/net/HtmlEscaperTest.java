package com.dorritix.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Unescaping HTML text: references it cannot read stay in the text as written.
 */
public class HtmlEscaperTest {

	@Test
	public void unreadableReferencesStayAsText() {
		HtmlEscaper escaper = HtmlEscaper.INSTANCE;
		assertEquals("Q&;A <b>", escaper.unescapeHtml("Q&;A &lt;b&gt;"));
		assertEquals("&#; &#x; &#12a; &#99999999999; A", escaper.unescapeHtml("&#; &#x; &#12a; &#99999999999; &#65;"));
	}
}
