/*
 * Declares how a module contributes linked action items to menus, popup menus and toolbars, and
 * how it is told about those actions. Items are fetched, updated and released per ItemType and
 * reference object, and an action can carry a SaveRunnable.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

public interface ModuleActionComponentLinkInterface
{
	// Action names
	public static final String NewContactLinkTaskAction = "NewContactLinkTaskAction";
	/**
	 * Each of these action-name constants holds a string equal to its own name, so the name
	 * doubles as the action identifier.
	 */
	public static final String NewContactLinkProjectTaskAction = "NewContactLinkProjectTaskAction";
	public static final String NewContactLinkAppointmentAction = "NewContactLinkAppointmentAction";
	public static final String NewContactLinkNoteAction = "NewContactLinkNoteAction";
	public static final String NewContactLinkInvoiceAction = "NewContactLinkInvoiceAction";

	/**
	 *
	 * @param itemType
	 * @param refObj
	 * @return
	 */
	public ModuleActionComponentData[] getModuleUILinkItems(ItemType itemType, Object refObj);

	/**
	 *
	 * @param itemType
	 * @param refObj
	 */
	public void releaseModuleUILinkItems(ItemType itemType, Object refObj);

	/**
	 *
	 * @param itemType
	 * @param refObj
	 * @param actionType
	 * @param linkItemDataArray
	 */
	public void updateModuleUILinkItems(ItemType itemType, Object refObj, int actionType, Object[] linkItemDataArray);

	public void moduleUILinkActionPerformed(ActionEvent actionEvent, int typeUI, Object[] fragmentData, SaveRunnable runDuringSave);

	/**
	 * Selects which UI container the link items are built for in the get, update and release
	 * calls.
	 */
	public enum ItemType
	{
		MENU,
		POPUPMENU,
		TOOLBAR
	}
}
