package com.dorritix.services;

/**
 * Mutable set of message flags packed into one int bit mask; the shared constants below are
 * mutable as well, so calling addFlag or removeFlag on one changes it for every user.
 */
public class MessengerModuleInterface$MessageFlags {
	
	private int flagBits;
	
	/**
	 * With no arguments, or with only DEFAULT, the mask stays 0; for example REALTIMESERVER plus
	 * ENCRYPTED gives 0x40 | 0x200 = 0x240.
	 */
	public MessengerModuleInterface$MessageFlags(MessengerModuleInterface$MessageFlags$MessageFlag... messageFlags) {
		for(MessengerModuleInterface$MessageFlags$MessageFlag flag:messageFlags)
			flagBits |= flag.bit;
	}
	
	public void addFlag(MessengerModuleInterface$MessageFlags$MessageFlag messageFlag) {
		flagBits |= messageFlag.bit;
	}
	
	/**
	 * Clears only that flag's bit; removing a flag that is not set leaves the mask unchanged.
	 */
	public void removeFlag(MessengerModuleInterface$MessageFlags$MessageFlag messageFlag) {
		flagBits &= ~messageFlag.bit;
	}
	
	public boolean isFlagSet(MessengerModuleInterface$MessageFlags$MessageFlag messageFlag) {
		// Uses > 0 instead of != 0; this is correct only while no flag uses the sign bit
		// 0x80000000.
		return (flagBits & messageFlag.bit) > 0;
	}
	
	/**
	 * Raw mask as sent in the message command.
	 */
	public int getFlagValue(){
		return flagBits;
	}
	
	public static final MessengerModuleInterface$MessageFlags DEFAULT = new MessengerModuleInterface$MessageFlags(MessengerModuleInterface$MessageFlags$MessageFlag.DEFAULT);
	public static final MessengerModuleInterface$MessageFlags DESTBYSOCKET = new MessengerModuleInterface$MessageFlags(MessengerModuleInterface$MessageFlags$MessageFlag.DESTBYSOCKET);
	public static final MessengerModuleInterface$MessageFlags SAVEMESSAGE = new MessengerModuleInterface$MessageFlags(MessengerModuleInterface$MessageFlags$MessageFlag.SAVEMESSAGE);
	public static final MessengerModuleInterface$MessageFlags REALTIMESERVER = new MessengerModuleInterface$MessageFlags(MessengerModuleInterface$MessageFlags$MessageFlag.REALTIMESERVER);
	public static final MessengerModuleInterface$MessageFlags CONTROLMESSAGE = new MessengerModuleInterface$MessageFlags(MessengerModuleInterface$MessageFlags$MessageFlag.CONTROLMESSAGE);
	/**
	 * Combined mask 0x240.
	 */
	public static final MessengerModuleInterface$MessageFlags ENCRYPTEDREALTIMESERVER = new MessengerModuleInterface$MessageFlags(
			MessengerModuleInterface$MessageFlags$MessageFlag.REALTIMESERVER, MessengerModuleInterface$MessageFlags$MessageFlag.ENCRYPTED);
	/**
	 * Combined mask 0x4200.
	 */
	public static final MessengerModuleInterface$MessageFlags ENCRYPTEDCONTROLMESSAGE=new MessengerModuleInterface$MessageFlags(
			MessengerModuleInterface$MessageFlags$MessageFlag.CONTROLMESSAGE, MessengerModuleInterface$MessageFlags$MessageFlag.ENCRYPTED);
}
