package com.dorritix.core;

/**
 * Ordinals are used as storage keys, so add new values only at the end.
 */
public enum ApplicationInterface$ModuleType
{
	MESSENGER,
	CONTACT,
	TASK,
	NOTE,
	CALENDAR,
	PROJECT,
	INBOX,
	RESTRICTED,
	DASHBOARD,
	CUSTOM1, 
	CUSTOM2,
	CUSTOM3,
	CUSTOM4,
	CUSTOM5, 
	CUSTOM6,
	CUSTOM7,
	CUSTOM8,
	CUSTOM9,
	CUSTOM10,
	CUSTOM11
}
