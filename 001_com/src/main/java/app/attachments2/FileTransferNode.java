/*
 * Represents an attachment as a transfer entry with an icon: the native icon for its local path at
 * 32 or 16 pixels, or a bundled default when none is found, loaded at construction and again when
 * a transfer completes.
 */
package app.attachments2;

import com.dorritix.core.AbstractApplication;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.utils.SystemUtils;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class FileTransferNode extends TransferItem {

    Icon icon = null;
    String fileName;
    String description;
    boolean iconLoaded = false;
    int iconSize;
    boolean largeIcon;

    FileTransferNode(Attachment session, String fileName, boolean largeIcon) {
        // This node always passes direction 0.
        super(session, 0);
        this.fileName = fileName;
        this.largeIcon = largeIcon;
        loadIcon();
    }

    @Override
	public void finish(int state) {
    	super.finish(state);
    	// Only a completed transfer reloads the icon; failed or cancelled transfers keep the
    	// current one.
    	if (state != STATE_COMPLETED) {
    		return;
    	}
        loadIcon();
    }

    void loadIcon() {
        icon = null;
        try {
        	if( attachment.getLocalPath() != null ) {
        		icon = AbstractApplication.getGlobalInstance().getDesktopExtensions().getNativeFileIcon(new File(attachment.getLocalPath()), largeIcon ? 32 : 16);
        	}
        }
        catch(Throwable t) {
        	// fall back to the default icon below
        }
        if(icon == null) {
	        // With no native icon, large mode off macOS uses the bundled 32-pixel image, while
	        // small mode, and large mode on macOS, use the IconLoader default.
	        if(largeIcon && !SystemUtils.isMacOs()) {
	            icon = new ImageIcon(getClass().getResource("/Icons/Paper32.png"));
	        } else {
	            icon = IconLoader.getIcon("FileStore/DefaultNode");
	        }
        }
    }
}
