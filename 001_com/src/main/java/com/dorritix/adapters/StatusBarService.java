package com.dorritix.adapters;

import com.dorritix.services.StatusBarInterface;
import com.dorritix.services.StatusBarInterface.ActionType;
import com.dorritix.services.StatusBarInterface.ProgressBarState;
import com.dorritix.services.StatusBarInterface.Status;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Adapter used for implementing <code>com.dorritix.services.StatusBarInterface</code> interface service.
 * All methods do nothing.
 */
public class StatusBarService implements StatusBarInterface
{
  /**
   * Add a status panel to status bar.
   * 
   * @param panel the panel that will be added to status bar.
   */
  @Override
  public void addStatusPane(JPanel panel)
  {
  }

  /**
   * Remove a status panel from status bar.
   * 
   * @param panel the panel to be removed from status bar
   */
  @Override
  public void removeStatusPane(JPanel panel)
  {
  }

  /**
   * Update status bar.
   * 
   * @param actionType the action type
   * @param id the pane id
   * @param text the status text
   * @param status the status value
   * @param listener the action listener
   */
  @Override
  public void updateStatusBar(ActionType actionType, int id, String text, Status status, ActionListener listener)
  {
  }

  /**
   * Update a taskbar progress bar status.
   * 
   * @param value first progress value
   * @param max the progress maximum
   * @param state the progress bar state
   */
  @Override
  public void updateTaskbarProgressBarStatus(long value, long max, ProgressBarState state)
  {
  }

  /**
   * Update a taskbar progress bar value.
   * 
   * @param value the progress value
   */
  @Override
  public void updateTaskbarProgressBarValue(long value)
  {
  }

}
