/*
 * Exposes an integer primary key and user code for a panel's data.
 */
package com.dorritix.module;

public interface PluggablePanelDataHandlerInterface {
	public int getPrimaryKey();
	public int getUserCode();
	

}
