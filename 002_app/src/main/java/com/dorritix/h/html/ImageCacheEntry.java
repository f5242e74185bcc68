/*
 * Loads a scaled image from a file on the first request and keeps it for later calls. The image is
 * held either strongly or through a SoftReference; if the garbage collector clears the reference,
 * getImage loads the image again.
 */
package com.dorritix.h.html;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.lang.ref.SoftReference;

import javax.swing.ImageIcon;

import com.dorritix.ui.imaging.ImageUtils;

public class ImageCacheEntry
{
	private File file;
	private Component component;
	private Object imageRef;
	private boolean loadAttempted = false;
	public ImageCacheEntry(File file, Component component)
	{
		this.file = file;
		this.component = component;
	}

	final Image getImage()
	{
		// A failed load is not retried: once an attempt leaves no image, every later call returns
		// null.
		if (loadAttempted && imageRef == null) return null;
		if (imageRef == null) return loadImage();
		if (imageRef instanceof Image)
			return (Image)imageRef;

		Image retval = (Image)((SoftReference)imageRef).get();
		if (retval == null) retval = loadImage();
		return retval;
	}

	private Image loadImage()
	{
		loadAttempted = true;
		int thumbWidth = 640;
		if (component != null)
		{
			// The scaling width follows the component's current width, and is 640 when there is no
			// component.
			thumbWidth = component.getWidth();
		}

		ImageIcon temp = ImageUtils.loadIcon(file, thumbWidth, 800, component==null);
		if (temp == null) return null;
		Image retimage = (Image)temp.getImage();

		if (BaseImageView.shouldUseSoftReference(temp))
			imageRef = new SoftReference(retimage);
		else
			imageRef = temp.getImage();
		return retimage;
	}
}
