package com.dorritix.module;

// Title and Icon Type, They help to return the related title and icon to components that call it
public enum PluggableModulePanelInterface$TitleAndIconType
{
	/**
	 * Display contexts and sizes a module panel returns titles and icons for.
	 */
	DUALVIEW,	// The main/primary dualview dash board panel
	TABVIEW,		// The main/primary tab pane panel, where none of the modules are being switched to different layouts
	SPCIALVIEW,                 // The special pane holding dash boards (Switched from tabView)
	MINIVIEW,                   // The sub-pane holding dash boards (Switched from tabView)
	DUALVIEW2,	// The 2nd dual view panel
	GOMENU,
	SMALL,
	MEDIUM,
	LARGE,
}
