/*
 * Holds one static ServiceProvider and delegates lookups to it. Before a provider is installed,
 * getServiceNames returns null and getService throws.
 */
package app.core;

public final class ServiceLocator
{
		private static ServiceProvider provider = null;

		private ServiceLocator()
		{
		}

		public static String[] getServiceNames()
		{
			if (provider != null) return (provider.getServiceNames());
			else return null;

		}

		public static Object getService(String name) throws Exception {
        	if (provider != null) return (provider.getService(name));
        	else throw new Exception("uninitialized");

        }
        
        /**
         * Once a non-null provider is stored, later calls leave it unchanged.
         */
        public static synchronized void setProvider(ServiceProvider serviceProvider) {
        	if (provider == null) provider = serviceProvider;
        	
        }        
        
}
