/*
 * Declares the callbacks a UID listener provides: an activity check, a state setter, an update
 * notice with a count and three flags, and a reset.
 */
package com.dorritix.email;

public interface UidListener {
    public boolean isActive();
    public void setState(int state);
    public void onUpdate(long count, boolean shouldFetch, boolean needsRedraw, boolean refreshOnly);
    public void reset();
}
