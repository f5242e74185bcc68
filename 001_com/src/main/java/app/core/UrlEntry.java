/*
 * Pairs a URL with a realUrl flag in two public, mutable fields.
 */
package app.core;

import java.net.URL;

public class UrlEntry
{
		public URL url;
		public boolean realUrl;

		public UrlEntry(URL url, boolean realUrl)
		{
				this.url = url;
				this.realUrl = realUrl;
		}
}
