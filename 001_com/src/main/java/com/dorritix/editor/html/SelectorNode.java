package com.dorritix.editor.html;

import java.util.HashMap;

import javax.swing.text.Style;

/**
 * One node of {@link EditorStyleSheet}'s selector tree: the path from the root to a node spells a
 * selector (outermost simple selector first); a node whose rule was added carries its style.
 */
class SelectorNode {

	private final int specificity;
	private Style style;
	private HashMap<String, SelectorNode> children;

	SelectorNode(int specificity) {
		this.specificity = specificity;
	}

	int getSpecificity() {
		return specificity;
	}

	Style getStyle() {
		return style;
	}

	void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * The child for one simple selector ("p", "p.note", ".note", "#main", ...); with create, a
	 * missing child is added, its specificity being this node's plus 10000 for an id, 100 for a
	 * class and 1 for a tag name.
	 */
	synchronized SelectorNode getChild(String selector, boolean create) {
		SelectorNode child = (children == null) ? null : children.get(selector);
		if (child == null && create) {
			// A node keeps children null until its first child is created.
			if (children == null) children = new HashMap<String, SelectorNode>();
			child = new SelectorNode(childSpecificity(selector));
			children.put(selector, child);
		}
		return child;
	}

	private int childSpecificity(String selector) {
		int result = specificity;
		// The selector must not be empty, since charAt(0) throws on "".
		char first = selector.charAt(0);
		if (first == '.') {
			result += 100;
		} else if (first == '#') {
			result += 10000;
		} else {
			result += 1;
			// A tag name with a class or id attached counts them too: under a node of 1, "p.note"
			// gets 1+1+100 = 102 and "p#main" 1+1+10000 = 10002.
			if (selector.indexOf('.') != -1) result += 100;
			if (selector.indexOf('#') != -1) result += 10000;
		}
		return result;
	}
}
