/*
 * Contract for one spell checker session over one or several text components: checking them on
 * demand, attaching check-as-you-type, switching it on or off, reporting cancellation and
 * disposing per component.
 */
package com.dorritix.services;

import javax.swing.text.JTextComponent;

public interface SpellCheckInstanceInterface {
    
    public boolean             isCancelled();
	public void                check(JTextComponent[] textComponentArray);
	public void                check(JTextComponent textComponent);
	public void                dispose(JTextComponent textComponent);
    public void                setCheckAsYouType(boolean bState);
    public void                setSpellCheckAsYouTypeComponent(JTextComponent textComponent);
	public void                setSpellCheckAsYouTypeComponents(JTextComponent[] textComponentArray);
}
