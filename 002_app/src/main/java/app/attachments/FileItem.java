/*
 * A Transfer of kind 0 that also carries a display icon for its attachment. The icon is the native
 * file icon at 32 or 16 pixels, or a default icon when that lookup yields nothing. It is loaded on
 * construction and reloaded only when setStateNow is given COMPLETED.
 */
package app.attachments;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.imaging.IconRegistry;

import java.io.File;

import javax.swing.Icon;

//CheckStyle:ClassDataAbstractionCoupling OFF
public final class FileItem extends Transfer {	
	
	String fileName;
	String title;
	Icon icon = null;
	
	boolean iconLoaded = false;
	int stateCode;
	boolean largeIcon;
	
	FileItem(final FileAttachment entry, final String title, final boolean imagePreview) {
		super(entry, 0);
		this.fileName = title;
		this.largeIcon = imagePreview;
		refreshIcon();
	}

	@Override
	public void setStateNow(final int newState) {
		super.setStateNow(newState);
		if (newState != COMPLETED)
			return;

		refreshIcon();
	}
	
	void refreshIcon() {
		// Cleared first, so a failed lookup falls back to the default instead of keeping the
		// previous icon.
		icon = null;
		try {
			if(entry.getPath()!= null) {
				this.icon = AbstractApplication.getGlobalInstance().getDesktopExtensions().getNativeFileIcon(new File(entry.getPath()), largeIcon ? 32 : 16);
			}
		} catch (Throwable t) {
			// falls back to the default icon below
		}
        if (this.icon == null) {
                this.icon = IconRegistry.getIcon("FileStore/DefaultNode");
        }
	}
	
}
