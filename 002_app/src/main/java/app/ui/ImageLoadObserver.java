package app.ui;

/**
 * Image observer that keeps receiving updates until the image
 * is complete or its loading was aborted.
 */
public
class ImageLoadObserver
	implements java.awt.image.ImageObserver
{
	/**
	 * Returning true asks for further updates; once ALLBITS or ABORT is set, none are requested.
	 */
	public
	boolean imageUpdate(java.awt.Image		img,
 						int					infoflags,
						int					x,
						int					y,
						int					width,
						int					height)
	{
		return (( infoflags & (ALLBITS | ABORT) ) == 0);	// no more updates once complete or aborted
	}
}
