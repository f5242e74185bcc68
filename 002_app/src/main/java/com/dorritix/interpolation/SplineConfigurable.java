/*
 * Contract for objects with settable tension and bias, plus reset and update; ENABLED is an
 * implicitly static constant, always true.
 */
package com.dorritix.interpolation;

public interface SplineConfigurable
{
  boolean ENABLED = true;
  
  void setTension(float tension);
  
  void setBias(float bias);
  
  void reset();
  
  void update();
}
