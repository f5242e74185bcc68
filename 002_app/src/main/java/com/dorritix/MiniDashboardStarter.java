/*
 * Deferred Runnable that opens the mini dashboard through the WebDev of the startup task it was
 * given.
 */
package com.dorritix;

class MiniDashboardStarter
implements Runnable {
    final StartupTask startupTask;

    MiniDashboardStarter(StartupTask startupTask) {
        this.startupTask = startupTask;
    }

    @Override
    public void run() {
        this.startupTask.webDev.showMiniDashboard();
    }
}
