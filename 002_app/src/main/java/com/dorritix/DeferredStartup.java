/*
 * Refreshes the application first and then switches the WebDev mode to 2.
 */
package com.dorritix;

class DeferredStartup implements Runnable {
    final WebDev webDev;
    DeferredStartup(WebDev _webDev) {
        webDev = _webDev;
    }
    public void run() {
        webDev.application.refresh();
        webDev.switchMode(2);
    }
}
