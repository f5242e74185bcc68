/*
 * Runs one posted link scan, then clears updating so later document changes schedule scans again.
 */
package com.dorritix.richtext;

class ReplaceTask implements Runnable {

    final int offset;
    final EditorController owner;

    ReplaceTask(EditorController c, int o) {
	owner = c;
	offset = o;
    }

    public void run() {
	owner.linkifyDocument(offset);
	owner.updating = false;
    }

    
}
