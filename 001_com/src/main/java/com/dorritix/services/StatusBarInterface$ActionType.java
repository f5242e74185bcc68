package com.dorritix.services;

/**
 * Kinds of status bar updates; the warning variant is distinct from a plain notification.
 */
public enum StatusBarInterface$ActionType {
	ONLINESTATUS,
	BUSYSTATUS,
	NOTIFYMESSAGE,
	NOTIFYWARNINGMESSAGE,
}
