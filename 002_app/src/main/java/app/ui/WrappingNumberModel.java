package app.ui;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Legördülő lista modellje amely ha a végéhez ér körbe indul,vagy ha utoljára     ér vissza a páll. ellejére
 * forgatja. Ezzel a funkcióval a dátum idő választó jól működik.
 */

public class WrappingNumberModel extends SpinnerNumberModel {
    Integer minimum;
    Integer maximum;
    Integer wrapValue;
    SpinnerModel linkedModel = null;

    public WrappingNumberModel(int value, int minimum, int maximum, int stepSize) {
        super(value, minimum, maximum, stepSize);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * The linked model steps when this value is reached going up, or left going down.
     */
    public void linkTo(SpinnerModel model, int wrapValue) {
        linkedModel = model;
        this.wrapValue = wrapValue;
    }

    /**
     * Going past maximum wraps to minimum. The linked model steps forward when the new value
     * equals wrapValue, so minutes going from 59 to 0 move the hour up.
     */
    public Object getNextValue() {
        Object next = super.getNextValue();
        if (next == null)
            next = minimum;
        if (linkedModel != null && wrapValue.equals(next))
            linkedModel.setValue(linkedModel.getNextValue());
        return next;
    }

    public Object getPreviousValue() {
        // This is checked against the current value before stepping, so leaving wrapValue steps
        // the linked model back. For example, hour 12 to 11 flips AM/PM back.
        if (linkedModel != null && wrapValue.equals(getValue()))
            linkedModel.setValue(linkedModel.getPreviousValue());
        Object previous = super.getPreviousValue();
        if (previous == null)
            previous = maximum;
        return previous;
    }
}
