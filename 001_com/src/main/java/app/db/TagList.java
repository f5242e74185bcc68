/*
 * Synchronized list of trimmed string tags that can test whether any of several tags is present.
 */
package app.db;

import java.util.ArrayList;

public class TagList {
	
	private final ArrayList items;
	
	public TagList() {
		items = new ArrayList(5);
	}
	
	public synchronized void clear() {
		items.clear();
	}
	
	public synchronized void addAll(TagList tags) {
		items.addAll(tags.items);
	}
	
	public synchronized void add(String value) {
		// Values are trimmed on entry, so containsAny matches only trimmed tags; a null value
		// throws.
		items.add(value.trim());
	}
	
	public synchronized boolean containsAny(String[] tags) {
		for (String s : tags) {
			if (items.contains(s)) {
				return true;
			}
		}
		return false;
	}
}
