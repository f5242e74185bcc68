package com.dorritix.browser;

/**
 * Escapes text for inclusion in HTML shown by the program (notifications, pages).
 */
public final class HtmlEscaper
{
	public static final HtmlEscaper INSTANCE = new HtmlEscaper();

	private HtmlEscaper()
	{
	}

	public String escape(String text)
	{
		// Null text yields an empty string rather than an exception.
		if (text == null)
			return "";
		// The 16 extra chars leave room for a few entities before the builder has to grow.
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				// Both quote signs are escaped, so the result fits inside attribute values quoted
				// either way.
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
