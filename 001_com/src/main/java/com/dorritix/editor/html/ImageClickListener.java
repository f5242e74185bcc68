/*
 * Turns mouse releases on an image input's button into a form submit carrying the click
 * coordinates as a query string.
 */
package com.dorritix.editor.html;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageClickListener extends MouseAdapter
{
	final ImageInputView view;

	ImageClickListener(ImageInputView view)
	{
		super();
		this.view = view;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		String query = view.buildClickQuery(e.getPoint());
		view.imageSubmit(query);
	}
}
