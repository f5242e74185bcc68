/*
 * Enumerates the three interpolation kinds: one linear and two named spline types.
 */
package com.dorritix.interpolation;

public enum InterpolationType
{
  LINEAR,  SPLINETYPE1,  SPLINETYPE2;
}
