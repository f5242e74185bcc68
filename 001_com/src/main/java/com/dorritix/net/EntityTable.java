/*
 * A two-way mapping between entity names and integer codes, filled through addEntity.
 */
package com.dorritix.net;

interface EntityTable {
	
	public void addEntity(String name, int code);    

    public String getEntityName(int code);
    
    public int getEntityCode(String name);
}
