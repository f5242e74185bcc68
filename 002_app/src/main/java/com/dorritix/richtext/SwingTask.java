/*
 * TaskThread calls run, then queues runSwingUpdate on the Swing event thread.
 */
package com.dorritix.richtext;

public interface SwingTask extends Runnable {

	public void runSwingUpdate();
	
}
