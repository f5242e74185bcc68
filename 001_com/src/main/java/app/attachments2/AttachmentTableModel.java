/*
 * Presents a panel's file attachments both as table rows and as list items, backed by one row list
 * of FileTransferNode objects. createRows turns Attachment records into nodes, dropping those
 * whose local file is gone or that cannot be attached, and resolves each owner's display name and
 * local folder. Table edits to the description, offline and track-changes columns write back into
 * the node's Attachment. When the node's iconLoaded flag is set, an edit also asks the owning
 * AttachmentPanel to save. The ListModel side shows the same rows as shortened names with size and
 * optional description, and shares the inherited listener list.
 */
package app.attachments2;

import com.dorritix.data.UserInfoData;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.table.BaseTableModel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class AttachmentTableModel extends BaseTableModel implements ListModel {

	/**
	 * Column order fixes the indices that getCellValue, setValueAt and isCellEditable switch on: 0
	 * name, 1 description, 2 file stamp, 3 local path, 4 local stamp, 5 offline, 6 owner, 7 size,
	 * 8 track changes.
	 */
	final ColumnInfo[] columns = { new ColumnInfo("Resources/LocaleInfo", "File_Name", 100, 10, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 100, 10, true), new ColumnInfo("Resources/LocaleInfo", "File_Stamp", 150, 10, false), new ColumnInfo("Resources/LocaleInfo", "Local_File_Path", 150, 10, false), new ColumnInfo("Resources/LocaleInfo", "Local_File_Stamp", 150, 10, false), new ColumnInfo("Resources/LocaleInfo", "FileAvailableOffline", 75, 0, true), new ColumnInfo("Resources/LocaleInfo", "Owner_Name", 100, 10, true), new ColumnInfo("Resources/LocaleInfo", "Size", 50, 10, false), new ColumnInfo("Resources/LocaleInfo", "Track_Changes", 75, 0, true) };

	/**
	 * Collects each row passed to removeRow, so a removal is kept after the row leaves the table.
	 */
	ArrayList removedRows;

	final AttachmentPanel owner;

	/**
	 * The owning panel's table must already exist, since it is handed to the base model; rows
	 * start empty and the file name column is the alternate sort column.
	 */
	AttachmentTableModel(AttachmentPanel owner) {
		super(owner.table);
		this.owner = owner;
		setAltSortColumn(0);
		removedRows = new ArrayList();
		setRows(new ArrayList());
		setColumns(columns);
	}

	FileTransferNode getRow(int idx) {
		return (FileTransferNode) getRows().get(idx);
	}

	void removeRow(FileTransferNode row) {
		// The index is taken before removal so the delete event reports the row's old position.
		int idx = getRows().indexOf(row);
		removedRows.add(row);
		getRows().remove(row);
		fireTableRowsDeleted(idx, idx);
	}

	void addRow(FileTransferNode row) {
		getRows().add(row);
		// Rows are appended, so the new index is size minus one; adding a third row fires an
		// insert for index 2.
		int idx = getRows().size();
		fireTableRowsInserted(idx - 1, idx - 1);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		FileTransferNode node = (FileTransferNode) getRows().get(rowIndex);
		// Only the attachment's owner may edit the description. The offline and track-changes
		// checkboxes depend on the panel's permission check instead, and every other column is
		// read-only. Ownership for those two columns is enforced later in setValueAt, which warns
		// non-owners.
		if (columnIndex == 1 && node.attachment.getOwnerUserCode() == owner.globalPool.getUserIDCode())
			return true;

		if (columnIndex != 5 && columnIndex != 8)
			return false;

		return owner.isAllowedAttachment(node.attachment.getLocalPath(), node.attachment.getStoreId(), node.attachment.getOfflineFlag() != 0);
	}

	@Override
	public Object getCellValue(Object row, int columnIndex) {
		FileTransferNode node = (FileTransferNode) row;
		switch (columnIndex) {
		case 0:
			Color color = null;
			// The name is drawn in the highlight colour only when a local copy has a stamp and is
			// out of date.
			if (node.attachment.getLocalStamp() != null && node.attachment.isOutOfDate())
				color = AttachmentPanel.highlightColor;

			return new ListItem(node.attachment.getFileName(), new CellStyle(color, node.icon), null);
		case 1:
			return new ListItem(node.attachment.getDescription(), null, null);
		case 2:
			// Date and size cells carry the raw value alongside the formatted text; a missing
			// stamp gives an empty item.
			return node.attachment.getFileStamp() == null ? new ListItem("", null, null) : new ListItem(LocaleUtils.getDateFormat().format(node.attachment.getFileStamp()), null, node.attachment.getFileStamp());
		case 3:
			String path = node.attachment.getLocalPath() != null ? node.attachment.getLocalPath() : "";
			return new ListItem(path, null, null);
		case 4:
			// The local stamp is shown only when both a local path and a stamp exist.
			return node.attachment.getLocalPath() == null || node.attachment.getLocalStamp() == null ? new ListItem("", null, null) : new ListItem(LocaleUtils.getDateFormat().format(node.attachment.getLocalStamp()), null, node.attachment.getLocalStamp());
		case 5:
			return node.attachment.getOfflineFlag() != 0 ? Boolean.TRUE : Boolean.FALSE;
		case 6:
			return new ListItem(node.fileName, null, null);
		case 7:
			return new ListItem(StringUtils.formatSize(node.attachment.getSize(), false), null, node.attachment.getSize());
		case 8:
			return node.attachment.isTrackChanges();
		}

		// Any index outside 0 to 8 yields an empty string.
		return "";
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		FileTransferNode node = (FileTransferNode) getRows().get(rowIndex);
		switch (columnIndex) {
		case 1:
			// An unchanged description leaves the node untouched. Longer text is cut to 50
			// characters, so a 60-character entry keeps its first 50.
			if (aValue.toString().equals(node.attachment.getDescription()))
				break;

			node.attachment.setDescription(aValue.toString());

			if (node.attachment.getDescription().length() > 50)
				node.attachment.setDescription(node.attachment.getDescription().substring(0, 50));

			// iconLoaded is what the check after the switch reads to decide whether to save, so
			// setting it marks the node as changed.
			node.iconLoaded = true;
			break;

		case 5:
			// Non-owners get a warning dialog and the value is not applied.
			if (node.attachment.getOwnerUserCode() != owner.globalPool.getUserIDCode()) {
				OptionDialogPane.showDialogSimple(owner, LocaleUtils.getString("Resources/LocaleInfo", "YourNotOwnerWarning"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
				break;
			}

			boolean off = (Boolean) aValue;

			// Turning offline on for an attachment with no local copy opens it through the panel
			// instead of setting the flag here.
			if (off && node.attachment.getLocalPath() == null) {
				owner.prepareAndOpen(node, false, 0, 0);
				break;
			}

			if (!owner.isAllowedAttachment(node.attachment.getLocalPath(), node.attachment.getStoreId(), node.attachment.getOfflineFlag() != 0)) {
				break;
			}

			// Enabling offline also needs the user preferences to allow storing this local file on
			// the server; disabling skips that check.
			if (off && !owner.userPreferences.canStoreFileOnServer(new File(node.attachment.getLocalPath()), node.attachment.getStoreId(), true)) {
				break;
			}

			// Offline is recorded as the server user code in the link flags, or 0 when off, and
			// the local stamp is cleared.
			node.attachment.setLinkFlags(off ? owner.userPreferences.serverUserIDCode : 0);
			node.attachment.setLocalStamp((Date) null);
			node.iconLoaded = true;
			break;

		case 8:
			if (node.attachment.getOwnerUserCode() != owner.globalPool.getUserIDCode()) {
				OptionDialogPane.showDialogSimple(owner, LocaleUtils.getString("Resources/LocaleInfo", "YourNotOwnerWarning"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
				break;
			}

			boolean tc = (Boolean) aValue;
			// Track changes cannot be switched on without a local path; switching it off has no
			// such requirement.
			if (tc && node.attachment.getLocalPath() == null)
				break;

			if (!owner.isAllowedAttachment(node.attachment.getLocalPath(), node.attachment.getStoreId(), node.attachment.getOfflineFlag() != 0))
				break;

			node.attachment.setTrackChanges(tc);
			node.iconLoaded = true;
			break;
		}

		// Saving happens only when the node is marked, the panel has a completion callback and the
		// owner id is nonzero.
		if (node.iconLoaded && owner.hasCompletionCallback && owner.ownerId != 0)
			owner.saveAttachments(false);
	}

	String getSelectedItems() {
		return "File Attachments Table";
	}

	/**
	 * Returns a new list and does not touch the model's rows; an empty array returns an empty list
	 * before any user lookup.
	 */
	List createRows(Attachment[] data) {
		ArrayList files = new ArrayList(data.length);

		if (data.length == 0)
			return files;

		UserInfoData thisUser = owner.userPreferences.getMyUserInfoData();
		UserInfoData[] users = new UserInfoData[0];

		// In compact mode the user list stays empty, so names of other owners resolve to an empty
		// string.
		if (!owner.compactMode)
			users = owner.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLISTSTATIC);

		// Without disk access, local files are neither checked for existence nor refreshed.
		boolean canAccessDisk = !owner.application.isSandboxRestricted();

		for (Attachment item : data) {
			// Only items with status 0 and bit 0x20 of the flags clear are validated; all others
			// go straight to node creation.
			if (item.getStatus() == 0 && (item.getFlags() & 0x20) == 0) {
				if (canAccessDisk && item.getLocalPath() != null) {
					File f = new File(item.getLocalPath());

					// An existing local file replaces the item with a fresh Attachment built from
					// the file's current length and version date, owned by the current user.
					if (!f.exists())
						continue;// The file was apparently renamed or
									// moved.

					item = new Attachment(0, owner.ownerType, owner.ownerId, item.getFileName(), item.getFileName(), f.length(), FileAttachmentUtils.getFileVersionDate(f), item.getFlags(), item.getOfflineFlag(), null, f.getAbsolutePath(), owner.globalPool.getUserIDCode(), FileAttachmentUtils.getFileVersionDate(f), 0, item.getTypeCode());
				}
				else if (item.getSize() == 0 || item.getOfflineFlag() != 0 && item.getSize() > owner.userPreferences.getFileSizeLimit(owner.ownerType)) {
					// Reached without disk access or without a local path, when the size is 0 or
					// when an offline item exceeds the owner type's size limit, because && binds
					// tighter than ||.
					UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Unable to attach file: " + item.getFileName());
					continue;
				}
			}

			String userName = "";
			// The current user's own attachments use this user's info; others are matched by user
			// code in the fetched list.
			if (item.getOwnerUserCode() != owner.globalPool.getUserIDCode()) {
				for (int c = 0; c < users.length; c++) {
					if (users[c].getUserCode() == item.getOwnerUserCode()) {
						userName = users[c].toString();
						break;
					}
				}
			}
			else
				userName = thisUser.toString();

			FileTransferNode node = new FileTransferNode(item, userName, owner.readOnly);

			// Own attachments resolve against the panel's base path and others against the local
			// directory, falling back to the preferences' local files path when that is null.
			String localPath = owner.getLocalDirectory(false);
			if (node.attachment.getOwnerUserCode() == owner.globalPool.getUserIDCode())
				localPath = owner.basePath;

			if (localPath == null)
				localPath = owner.userPreferences.localFilesPath;

			// Here iconLoaded takes the result of refreshing the file status.
			if (canAccessDisk)
				node.iconLoaded = FileAttachmentUtils.refreshFileStatus(node.attachment, owner.userPreferences.getUserLocalMachineCode(), localPath, owner.application, false, true);

			node.loadIcon();

			files.add(node);
		}

		return files;
	}

	@Override
	public int getSize() {
		// A null row list reports size 0 to list views.
		return getRows() == null ? 0 : getRows().size();
	}

	@Override
	public Object getElementAt(int x) {
		FileTransferNode node = (FileTransferNode) getRows().get(x);

		String fileName = node.attachment.getFileName();
		// Names over 30 characters keep the first and last 15 characters around an ellipsis, so a
		// 40-character name becomes 33 characters, and the full name goes to the tooltip.
		if (fileName.length() > 30)
			fileName = fileName.substring(0, 15) + "..." + fileName.substring(fileName.length() - 15);

		String str;
		// The description appears on a grey second line only when it is non-empty and does not
		// start with the file name; otherwise the item is plain text with the size.
		if (node.attachment.getDescription() == null || node.attachment.getDescription().length() <= 0 || node.attachment.getDescription().startsWith(node.attachment.getFileName()))
			str = fileName + "  (" + StringUtils.formatSize(node.attachment.getSize(), true) + ")";
		else
			str = "<html>" + fileName + "  (" + StringUtils.formatSize(node.attachment.getSize(), true) + ") <br><font color=gray>" + node.attachment.getDescription();

		com.dorritix.h.renderer.ListItem item = new com.dorritix.h.renderer.ListItem(node.icon, str);
		if (node.attachment.getFileName().length() > 30)
			item.setTooltip(node.attachment.getFileName());

		return item;
	}

	/**
	 * Adds a listener to the list that's notified each time a change to the
	 * data model occurs.
	 *
	 * @param l
	 *            the <code>ListDataListener</code> to be added
	 */
	@Override
	public void addListDataListener(ListDataListener l) {
		// List listeners share the inherited listenerList with the table listeners, kept apart by
		// their class key.
		listenerList.add(ListDataListener.class, l);
	}

	/**
	 * Removes a listener from the list that's notified each time a change to
	 * the data model occurs.
	 *
	 * @param l
	 *            the <code>ListDataListener</code> to be removed
	 */
	@Override
	public void removeListDataListener(ListDataListener l) {
		listenerList.remove(ListDataListener.class, l);
	}

	/**
	 * Notifies all registered list data listeners that the contents in the
	 * given interval changed.
	 *
	 * @param source
	 *            the <code>ListModel</code> that changed, typically "this"
	 * @param index0
	 *            one end of the new interval
	 * @param index1
	 *            the other end of the new interval
	 */
	public void notifyContentsChanged(Object source, int index0, int index1) {
		ListDataListener[] listeners = listenerList.getListeners(ListDataListener.class);
		ListDataEvent e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);

		// Listeners are notified from the last registered to the first.
		for (int i = listeners.length - 1; i >= 0; i--)
			listeners[i].contentsChanged(e);
	}

}
