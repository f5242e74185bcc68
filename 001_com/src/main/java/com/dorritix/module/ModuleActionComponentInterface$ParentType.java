package com.dorritix.module;

/**
 * Identifies which menu or toolbar is being updated.
 */
public enum ModuleActionComponentInterface$ParentType
{
	DEFAULT,
	MENUBAR, //The main menubar
	FILE,
	EDIT,
	VIEW,
	TOOLBARS,
	GO,
	TOOLS,
	HELP,
	MESSENGER,
	MAIN_TOOLBAR
}
