/*
 * Transfer handler that reports copy (1) as its source action but supplies no transferable, so
 * nothing is exported.
 */
package com.dorritix.richtext;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class EmptyTransferHandler extends TransferHandler {
	protected Transferable createTransferable(JComponent component) {
		return null;
	}

	public int getSourceActions(JComponent jcomponent) {
		return 1;
	}
}
