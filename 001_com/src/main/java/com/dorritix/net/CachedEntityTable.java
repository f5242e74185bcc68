/*
 * Serves entity names for codes below 256 from an array filled once, on first lookup, from the
 * parent map; larger codes go to the map on every call.
 */
package com.dorritix.net;

class CachedEntityTable extends EntityMap {

	private String[] nameCache;

	private int cacheSize = 0x100;

	@Override
	public String getEntityName(int code)
	{
		if (code < cacheSize)
		{
			return getNameCache()[code];
		}
		else
		{
			return super.getEntityName(code);
		}
	}

	private String[] getNameCache()
	{
		if (nameCache == null)
		{
			fillCache();
		}
		
		return nameCache;
	}

	private void fillCache()
	{
		nameCache = new String[cacheSize ];
		
		for (int i = 0; i < cacheSize ; i++)
		{
			nameCache[i] = super.getEntityName(i);
		}
	}
}
