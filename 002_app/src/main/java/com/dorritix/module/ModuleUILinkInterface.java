/*
 * Besides fetching items by ItemType and data, callers can release them with the same pair, update
 * them with a property type and values, and dispatch a chosen action by its number through
 * moduleUILinkActionPerformed.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

/*
Provides a module's UI items for the main application's menus, popup menus and toolbars.
*/
public interface ModuleUILinkInterface {
	/**
	 * Each of these four constants holds a string equal to its own name.
	 */
	public static final String NewContactLinkTaskAction = "NewContactLinkTaskAction"; 
	public static final String NewContactLinkProjectTaskAction = "NewContactLinkProjectTaskAction";
	public static final String NewContactLinkAppointmentAction = "NewContactLinkAppointmentAction";
	public static final String NewContactLinkNoteAction = "NewContactLinkNoteAction";
	
	public ModuleActionComponentData[] getModuleUILinkItems(ItemType itemType, Object oData);
	public void releaseModuleUILinkItems(ItemType itemType, Object oData);
	
	public void updateModuleUILinkItems(ItemType menuType, Object oData, int iPropertyType, Object propertyData[]);
	
	public void moduleUILinkActionPerformed(ActionEvent actionEvent, int iActionNumber, Object[] oData, Runnable runAfterMenuLoading);

	public enum ItemType{
		MENU,
		POPUPMENU,
		TOOLBAR
	}
	
}
