package com.dorritix.services;

// Possible standard message flags
public enum MessengerModuleInterface$MessageFlags$MessageFlag {

	/**
	 * DEFAULT carries no bits, so it adds nothing when combined and isFlagSet can never report it
	 * as set.
	 */
	DEFAULT(0x00),
	DESTBYSOCKET(0x01),
	SAVEMESSAGE(0x02),

	REALTIMESERVER(0x40),
	ENCRYPTED(0x200),
	CONTROLMESSAGE(0x4000),
	IGNOREUSERNOTFOUND (0x80000);
	
	/**
	 * Each constant holds a single distinct bit, so constants can be OR-combined without overlap.
	 */
	final int bit;
	MessengerModuleInterface$MessageFlags$MessageFlag(int bit){
		this.bit=bit;
	}
}
