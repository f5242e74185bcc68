/*
 * Sets the slider of a ComponentCellEditor to a stored value when run later on the event thread;
 * the editor's component must be a JSlider.
 */
package com.dorritix.richtext;

import javax.swing.JSlider;

class SliderValueRunnable implements Runnable {
	final int value;
	final ComponentCellEditor owner;

	SliderValueRunnable(ComponentCellEditor componentcelleditor, int i) {
		this.owner = componentcelleditor;
		this.value = i;
	}

	public void run() {
		((JSlider)this.owner.component).setValue(this.value);
	}
}
