/*
 * Hands out spell checker sessions, with or without a user interface, or check-as-you-type ones.
 */
package com.dorritix.services;

public interface SpellCheckInterface {

	public SpellCheckInstanceInterface getSpellCheckInstance(boolean bShowUserInterface);
	public SpellCheckInstanceInterface getSpellCheckAsYouTypeInstance(boolean bDisposeOnCancel);
}
