/*
 * Records a UID the application itself touched, with its creation time, whether it came from
 * listener mode and whether an event has already consumed it.
 */
package com.dorritix.mail.idle;

class RecentUid
{
  final boolean fromListener;
  final long timestamp;
  boolean consumed;
  private final long uid;

  RecentUid( long aUid, boolean listener)
  {
    uid = aUid;
    fromListener = listener;
    timestamp = System.currentTimeMillis();
    consumed = false;
  }

  public boolean equals(Object obj)
  {
    if( obj == null)
      return false;

    if( obj instanceof RecentUid)
    {
      return uid == ((RecentUid) obj).uid;
    }
    
    if( obj instanceof Long)
    {
      return uid == ((Long) obj).longValue();
    }

    return false;
  }

  /**
   * Truncates the UID to an int; equal UIDs still hash alike, which keeps this consistent with
   * equals.
   */
  public int hashCode()
  {
    return (int) uid;
  }

}
