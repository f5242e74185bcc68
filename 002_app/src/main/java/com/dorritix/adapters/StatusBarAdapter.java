/*
 * Implements the status bar service with empty methods only, so calls that add or remove panes,
 * update status or report taskbar progress are accepted and have no effect. Listeners and progress
 * values passed in are dropped.
 */
package com.dorritix.adapters;

import com.dorritix.services.StatusBarInterface;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class StatusBarAdapter
  implements StatusBarInterface
{
  public void addStatusPane(JPanel statusPane) {}
  
  public void removeStatusPane(JPanel statusPane) {}
  
  public void updateStatusBar(StatusBarInterface.ActionType actionType, int progressValue, String statusMessage, StatusBarInterface.Status status, ActionListener listener) {}
  
  public void updateTaskbarProgressBarStatus(long maxValue, long currentValue, StatusBarInterface.ProgressBarState state) {}
  
  public void updateTaskbarProgressBarValue(long progress) {}
}
