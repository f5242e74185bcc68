/*
 * Keeps two hash tables, name to code and code to name, which addEntity updates together so that
 * each lookup direction takes one hash probe.
 */
package com.dorritix.net;

import java.util.Hashtable;

class EntityMap implements EntityTable 
{
	
	private Hashtable codesByName = new Hashtable();
	
	private Hashtable namesByCode = new Hashtable();

	@Override
	public void addEntity(String name, int code) 
	{
		codesByName.put(name, Integer.valueOf(code));
		namesByCode.put(Integer.valueOf(code), name);
	}

	@Override
	public String getEntityName(int code)
	{
		return (String) namesByCode.get(Integer.valueOf(code));
	}

	@Override
	public int getEntityCode(String name) {
		Integer code = (Integer) codesByName.get(name);
		
		if (code == null) 
		{
			// -1 marks an unknown name and is never a valid code point.
			return -1;
		} 
		else 
		{
			return code.intValue();
		}
	}

}
