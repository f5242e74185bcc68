package com.dorritix.module;

/**
 * Tells setup methods which load stage is asking for menu and toolbar items.
 */
public enum ModuleActionComponentInterface$LoadingPhase //used for items that goes into Menubar and the Toolbar
{
	PHASE1, //Instantiated before the toolbar is loaded before login is done.
	PHASE2 //Instantiated after the toolbar is loaded after login is done.
}
