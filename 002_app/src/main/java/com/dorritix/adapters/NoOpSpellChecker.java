/*
 * Satisfies both spell-check interfaces with one object that does nothing: every check, dispose,
 * shutdown and as-you-type setter is empty, isCancelled always reports false, and both instance
 * getters return this same object, so callers can make the usual spell-check calls without any
 * checking taking place.
 */
package com.dorritix.adapters;

import com.dorritix.services.SpellCheckInstanceInterface;
import com.dorritix.services.SpellCheckInterface;

import javax.swing.text.JTextComponent;

public class NoOpSpellChecker implements SpellCheckInstanceInterface, SpellCheckInterface {
    public boolean isCancelled() {
        return false;
    }

    public void check(JTextComponent textComponent) {
    }

    public void check(JTextComponent[] textComponents) {
    }

    public void shutdown() {
    }

    public void dispose(JTextComponent textComponent) {
    }

    public void setSpellCheckAsYouTypeComponent(JTextComponent component) {
    }

    public void setSpellCheckAsYouTypeComponents(JTextComponent[] components) {
    }

    public SpellCheckInstanceInterface getSpellCheckInstance(boolean unused) {
        return this;
    }

    public SpellCheckInstanceInterface getSpellCheckAsYouTypeInstance(boolean unused) {
        return this;
    }

    public void setCheckAsYouType(boolean check) {
        ;
    }
}
