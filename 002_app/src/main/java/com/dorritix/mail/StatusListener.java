/*
 * Receives status changes and results flagged as canceled, updating or complete.
 */
package com.dorritix.mail;

public interface StatusListener {
    void onStatusChanged(int statusCode);

    void onResult(long resultCode, boolean canceled, boolean updating, boolean complete);
}
