package com.dorritix.module;

/**
 * UI surface for link items requested or released.
 */
public enum ModuleActionComponentLinkInterface$ItemType
{
	MENU,
	POPUPMENU,
	TOOLBAR
}
