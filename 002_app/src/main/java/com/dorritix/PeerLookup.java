/*
 * Holds one pending peer-address request: a completion flag to wait on and the reply text.
 */
package com.dorritix;

class PeerLookup {
    CompletionFlag waiter;
    String reply;
    final WebDev webDev;

    PeerLookup(WebDev webDev) {
        this.webDev = webDev;
        this.waiter = new CompletionFlag();
    }
}
