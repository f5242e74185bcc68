package com.dorritix.core;

/**
 * Identifies the kind of panel requested from getPluggablePanels.
 */
public enum ApplicationInterface$PluggablePanelType{
	
	CONTACTFRAME,
	APPOINTMENTFRAME,
	TASKFRAME,
	NOTEFRAME,
	MESSAGEFRAME,
	
	CONTACTDETAIL,
	APPOINTMENTDETAIL,
	TASKDETAIL,
	NOTEDETAIL,	
	MESSAGEDETAIL,
	CUSTOM7, 
	CUSTOM8,	
	CUSTOM9;
}
