/*
 * Runnable that carries a module item and extra data for its subclass's run method to read.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleItemData;

public abstract class SaveRunnable implements Runnable
{
    private ModuleItemData savedModuleItemData;
    private Object savedData;

	/**
	 * Both values stay null until this is called.
	 */
	public void setSavedModuleItemData(ModuleItemData itemData, Object data)
	{
		savedModuleItemData = itemData;
		savedData = data;
	}

	public ModuleItemData getSavedModuleItemData()
	{
		return savedModuleItemData;
	}

	public Object getSavedData()
	{
		return savedData;
	}
}
