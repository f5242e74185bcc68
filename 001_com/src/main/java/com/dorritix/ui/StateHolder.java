package com.dorritix.ui;

/** Provides state management for objects that maintain an internal state. */
public interface StateHolder {

  /**
	 * Set the internal state at the given index.
	 * @param index State parameter to activate or deactivate.
	 * @param state 'on' or 'off' state to set.
	 */
  public void setStateAt(int index, boolean state);
    
  /**
   * Sets all states together.
   */
  public void setState(boolean state);
  
  public int getState();
  
  public boolean isActive();
  
}
