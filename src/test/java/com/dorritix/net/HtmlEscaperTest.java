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

	@Test
	public void referenceAboveSixteenBitsGivesItsCharacter() {
		assertEquals("smile \uD83D\uDE00", HtmlEscaper.INSTANCE.unescapeHtml("smile &#128512;"));
		assertEquals("&#1114112;", HtmlEscaper.INSTANCE.unescapeHtml("&#1114112;"));
	}

	@Test
	public void characterAboveSixteenBitsBecomesOneReference() {
		assertEquals("smile &#128512;", HtmlEscaper.INSTANCE.escapeHtml("smile \uD83D\uDE00"));
	}
}
