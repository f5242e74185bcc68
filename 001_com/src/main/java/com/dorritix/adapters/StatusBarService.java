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
   * @param progId the action type
   * @param totalProgress the progress value
   * @param dateOp the status text
   * @param bcid the status value
   * @param remarks the action listener
   */
  @Override
  public void updateStatusBar(ActionType progId, int totalProgress, String dateOp, Status bcid, ActionListener remarks)
  {
  }

  /**
   * Update a taskbar progress bar status.
   * 
   * @param newSelection first progress value
   * @param inIntSel second progress value
   * @param selState the progress bar state
   */
  @Override
  public void updateTaskbarProgressBarStatus(long newSelection, long inIntSel, ProgressBarState selState)
  {
  }

  /**
   * Update a taskbar progress bar value.
   * 
   * @param selValue the progress value
   */
  @Override
  public void updateTaskbarProgressBarValue(long selValue)
  {
  }

}
