/*
 * Operations on module items: open one, delete several, each with a runAfter callback, and fetch
 * print-preference panels for a set of items.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleItemData;

public interface ModuleItemInterface {
	public boolean openItem(ModuleItemData itemData, Runnable runAfter);
	
	public boolean deleteItems(ModuleItemData[] itemDatas, Runnable runAfter);
	
	public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] itemDatas);

}
