/*
 * Tree cell node that wraps a GroupFolderData and is shown with the data's string form and an
 * optional icon style. Children are kept so that default-flagged folders stay at the end, except
 * the default group folder itself; insertSorted places new children ahead of that trailing run.
 * Ordering between nodes is delegated to the folder data's compareTo.
 */
package app.prefs;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.DefaultGroupFolderData;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.utils.LocaleUtils;

import javax.swing.ImageIcon;

public class GroupFolderNode extends CustomCellValue
{
	public GroupFolderData folderData;
	public boolean defaultFolder = false;

	GroupFolderNode(GroupFolderData folderData, CustomCellValue parent) {
		this(folderData, parent, null, false);
	}

	GroupFolderNode(GroupFolderData folderData, CustomCellValue parent, ImageIcon icon, boolean defaultFolder)
	{
		super(folderData.toString(), parent);

		this.folderData = folderData;
		this.defaultFolder = defaultFolder;

		if (icon != null) {
			cellStyle = new CellStyle(null, icon);
		}
	}

	/**
	 * Scans back from the end while children are default-flagged and their data is not
	 * DefaultGroupFolderData. For example, children [A, B, C] with B and C flagged put the new
	 * child at index 1. Every child must be a GroupFolderNode, or the cast fails.
	 */
	void insertSorted(Object newChild)
	{
		int count = getChildren().size();
		if (count == 0) {
			getChildren().add(newChild);
			return;
		}
		// insert before the trailing default folders that are not the default group folder
		while (count > 0)
		{
			GroupFolderNode child = (GroupFolderNode)getChildren().get(count - 1);
			if (!child.defaultFolder)
				break;
			if ((child.folderData instanceof DefaultGroupFolderData))
				break;
			count--;
		}
		getChildren().add(count, newChild);
	}

	public String toString()
	{
		if ((this.defaultFolder) && ((this.folderData instanceof DefaultGroupFolderData)) && (this.folderData.getRecordType() != GroupFolderData.RecordType.INBOX))
			return text + LocaleUtils.getLocalized("Resources/LocaleInfo", "(Default_Folder)");
		return this.text;
	}

	/**
	 * Non-node arguments compare as equal (0) rather than throwing.
	 */
	public int compareTo(Object other)
	{
		if (!(other instanceof GroupFolderNode))
			return 0;
		return this.folderData.compareTo(((GroupFolderNode)other).folderData);
	}
}
