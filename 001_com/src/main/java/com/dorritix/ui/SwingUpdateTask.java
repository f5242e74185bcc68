/*
 * Background task paired with runSwingUpdate, which SwingUpdateRunner calls on the event thread
 * once run has finished, even after run threw.
 */
package com.dorritix.ui;

public interface SwingUpdateTask extends Runnable {
  
  public void runSwingUpdate();
  
}
