/*
 * Holds a named activity group and builds the list of groups from the rows of a remote query
 * result. loadGroups walks the cursor, replaces the names of known type and flag pairs with fixed
 * labels, and groups compare by name alone.
 */
package activities;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;

/**
 * A small class representing a job group or inbox group
 */
class ItemGroup {
	String name;
	int type;
	int flags;
	int id;

	ItemGroup(String name, int type, int flags, int id) {
		this.name = name;
		this.type = type;
		this.flags = flags;
		this.id = id;
	}

	static ArrayList loadGroups(RemoteProcedureInterface serverMgr) {
		// read the group rows: id, type, flags, name
		ArrayList groups = new ArrayList();
		// Columns are read in the order id, type, flags, name; a row that throws is logged and
		// skipped, and the remaining rows are still read.
		while (serverMgr.moveNext()) {
			try {
				int i = 0;
				int id = serverMgr.getLong(i++);
				short type = serverMgr.getShort(i++);
				int flags = serverMgr.getLong(i++);
				String name = serverMgr.getStringNoNull(i++);

				// override the names of standard activity types
				if (type == 1)
					name = "Meetings";
				else if (type == 2 && flags == 0)
					name = "Tasks";
				else if (type == 2 && flags == 5)
					name = "Project Tasks";
				else if (type == 2 && flags == 1)
					name = "Assigned Tasks";
				else if (type == 100 && flags == 0)
					name = "Shared Incoming Emails";
				else if (type == 100 && flags == 1)
					name = "Shared Sent Emails";
				else if (name.length() == 0)
					name = "General Notes";
				groups.add(new ItemGroup(name, type, flags, id));
			} catch (Exception e) {
				UVCLogger.logException(e, null, true);
			}
		}
		return groups;
	}

	/**
	 * Equality ignores case and id, so groups named "Tasks" and "tasks" are equal even with
	 * different ids.
	 */
	public boolean equals(Object o) {
		return ((ItemGroup) o).name.equalsIgnoreCase(name);
	}
}
