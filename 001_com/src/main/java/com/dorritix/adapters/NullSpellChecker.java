/*
 * Acts as both the spell-check service and the instance it hands out: each get method returns this
 * same object, every check, reset, dispose and setter does nothing, and isCancelled always reports
 * false.
 */
package com.dorritix.adapters;

import com.dorritix.services.SpellCheckInstanceInterface;
import com.dorritix.services.SpellCheckInterface;

import javax.swing.text.JTextComponent;

public class NullSpellChecker implements SpellCheckInstanceInterface, SpellCheckInterface {
    public boolean isCancelled() {
        return false;
    }

    public void check(JTextComponent[] textComponents) {

    }

    public void check(JTextComponent textComponent) {

    }

    public void reset() {

    }

    public void dispose(JTextComponent textComponent) {

    }

    public void setSpellCheckAsYouTypeComponent(JTextComponent textComponent) {

    }

    public void setSpellCheckAsYouTypeComponents(JTextComponent[] textComponents) {

    }

    /**
     * The background flag is ignored, and both get methods return the same object.
     */
    public SpellCheckInstanceInterface getSpellCheckInstance(boolean background) {
        return this;
    }

    public SpellCheckInstanceInterface getSpellCheckAsYouTypeInstance(boolean background) {
        return this;
    }

    public void setCheckAsYouType(boolean enabled) {
    }
}
