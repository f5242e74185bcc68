/*
 * Keeps an in-memory list of UrlEntry objects and exposes itself as the single service named
 * "BasicService" through the ServiceProvider lookup.
 */
package app.core;

import java.util.ArrayList;

public class BasicServiceProvider implements ServiceProvider
{

		private static String[] serviceNames;

		private ArrayList entries;

		public BasicServiceProvider()
		{
				serviceNames = new String[] { "BasicService" };
				entries = new ArrayList();
		}

		public boolean addEntry(UrlEntry entry)
		{
				entries.add(entry);
				return true;
		}

		public Object[] getEntries()
		{
				return entries.toArray();
		}

		public String[] getServiceNames()
		{
				return serviceNames;
		}

		public Object getService(String name) throws Exception
		{
				// Only an exact match of "BasicService" returns this provider; any other name
				// throws, and a null name raises a NullPointerException.
				if (name.equals(serviceNames[0]))
						return this;
				else
						throw new Exception("uninitialized");
		}

		public boolean removeEntry(UrlEntry entry)
		{
				boolean result = true;
				entries.remove(entry);
				return result;
		}
}
