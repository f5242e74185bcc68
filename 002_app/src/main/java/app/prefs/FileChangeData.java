/*
 * Mutable holder for a changed file node. The first constructor leaves name null; the second sets
 * only code, name and recursive, leaving treeNode null, parentCode 0 and refresh false.
 */
package app.prefs;

import app.attachments.FileAttachment;

public class FileChangeData {
	public FileAttachment treeNode;
	public int code;
	public int parentCode;
	public boolean recursive;
	public boolean refresh;
	public String name;

	public FileChangeData(FileAttachment treeNode, int code, int parentCode, boolean recursive, boolean refresh) {
		super();
		this.treeNode = treeNode;
		this.code = code;
		this.parentCode = parentCode;
		this.recursive = recursive;
		this.refresh = refresh;
	}
	public FileChangeData(int code, String name, boolean recursive) {
		super();
		this.code = code;
		this.name = name;
		this.recursive = recursive;
	}
}
