/*
 * Callback contract that receives start, progress and finish notifications from an interpolation.
 */
package com.dorritix.interpolation;

public abstract interface InterpolationListener
{
  public abstract void setProgress(float progress);
  
  public abstract void onStart();
  
  public abstract void onFinish();
}
