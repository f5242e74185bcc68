/*
 * A block view that takes up no space and shows nothing. Every span is zero, no child views are
 * built, and mapping a position returns the given allocation unchanged. Caret movement jumps over
 * the whole element in one step.
 */
package com.dorritix.editor.html;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;

class EmptyBlockView extends BlockView {

    public EmptyBlockView(Element element) {
        super(element, BlockView.X_AXIS);
    }

    @Override
    public float getPreferredSpan(int axis) {
        return 0f;
    }

    @Override
    public float getMinimumSpan(int axis) {
        return 0f;
    }

    @Override
    public float getMaximumSpan(int axis) {
        return 0f;
    }

    /**
     * Leaving this empty means the element's content gets no child views, so none of it is laid
     * out or painted.
     */
    @Override
    protected void loadChildren(ViewFactory f) {
    }

    @Override
    public Shape modelToView(int pos, Shape shape, Position.Bias b) {
        return shape;
    }

    @Override
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape shape,
            int direction, Position.Bias[] biasRet) {

        // West and north go to the element's start offset; every other direction, east and south
        // included, goes to its end offset.
        if (direction == SwingConstants.WEST || direction == SwingConstants.NORTH) {
            return getElement().getStartOffset();
        }
        return getElement().getEndOffset();
    }
}
