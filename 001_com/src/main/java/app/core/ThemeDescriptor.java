/*
 * Reads a theme's settings from a properties resource at a URL into public fields, and offers
 * static helpers that parse integers and "r,g,b" colour strings. loadTheme fills the instance's
 * Properties object, then copies Version, ThemeIcon and the RealURL flag from it and reads the
 * name, description and company texts through Messages.
 */
package app.core;

import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import resources.Messages;

public class ThemeDescriptor
{
		public String version;
		public String themeName;
		public String themeDescription;
		public String themeCompanyInfo;
		public String themeIcon;
		public boolean realUrl;
		public Properties properties;

		public ThemeDescriptor()
		{
				realUrl = false;
				properties = null;
				properties = new Properties();
		}

		public static int parseIntOrZero(String value)
		{
			return NumberUtils.toInt(value, 0);
		}

		// Parses an "r,g,b" string; returns null when it is malformed.
		public static Color parseColor(String value)
		{
			try
			{
				int i = value.indexOf(',');
				if (i == -1)
				{
					return null;
				}

				// For "10,20,30", i is 2 and j is 5, giving Color(10,20,30); with one comma j is
				// -1 and substring throws, and a component outside 0 to 255 makes Color throw,
				// both ending in null.
				int j = value.indexOf(',', i + 1);
				return new Color(Integer.parseInt(value.substring(0, i)), Integer.parseInt(value.substring(i + 1, j)), Integer.parseInt(value.substring(j + 1)));
			} catch(Throwable ex)
			{
				return null;
			}
		}

		public static int parseIntFallback(String value)
		{
			return NumberUtils.toInt(value, 0);
		}

		public boolean loadTheme(URL url)
		{
			try
			{
				try (InputStream inputstream = url.openStream())
				{
			        // The Properties object is reused, so keys from an earlier load stay unless
			        // the new resource overwrites them.
			        properties.load(inputstream);
				}
				version = properties.getProperty("Version");
				themeName = Messages.getString(properties, "ThemeName");
				themeDescription = Messages.getString(properties, "ThemeDescription");
				themeCompanyInfo = Messages.getString(properties, "ThemeCompanyInfo");
				themeIcon = properties.getProperty("ThemeIcon");
				// realUrl only ever becomes true here; a later load without RealURL=1 leaves the
				// earlier value.
				if ("1".equals(properties.getProperty("RealURL")))
				{
					realUrl = true;
				}
					
				return true;
			} catch(Throwable throwable)
			{
					UVCLogger.logException(throwable, null, true);
			}
			return false;
		}
}
