package app.ui;

import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;

/**
 * Legördülő lista modellje amely ha a végéhez ér körbe indul,vagy ha utoljára     ér vissza a páll. ellejére
 * forgatja. Ezzel a funkcióval a dátum idő választó jól működik.
 */

public class WrappingListModel extends SpinnerListModel {
    Object firstValue;
    Object lastValue;
    SpinnerModel linkedModel = null;

    /**
     * The array must not be empty, since its first and last items are the wrap targets.
     */
    public WrappingListModel(Object[] values) {
        super(values);
        firstValue = values[0];
        lastValue = values[values.length - 1];
    }

    public void linkModel(SpinnerModel model) {
        linkedModel = model;
    }

    /**
     * Going past the last item wraps to the first and steps the linked model forward. The linked
     * model changes when the next value is asked for, not when it is set.
     */
    public Object getNextValue() {
        Object next = super.getNextValue();
        if (next == null) {
            next = firstValue;
            if (linkedModel != null)
                linkedModel.setValue(linkedModel.getNextValue());
        }
        return next;
    }

    /**
     * Going before the first item wraps to the last and steps the linked model back.
     */
    public Object getPreviousValue() {
        Object previous = super.getPreviousValue();
        if (previous == null) {
            previous = lastValue;
            if (linkedModel != null)
                linkedModel.setValue(linkedModel.getPreviousValue());
        }
        return previous;
    }
}
