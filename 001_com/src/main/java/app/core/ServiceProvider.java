/*
 * Lists service names and returns the service object registered under a name.
 */
package app.core;

public interface ServiceProvider
{
		public abstract String[] getServiceNames();

		public abstract Object getService(String s) throws Exception;
}
