/*
 * Runnable that AdminCommandHandler queues for the reset command. When it runs on a pool thread,
 * it passes its stored flag to resetLocalDatabase.
 */
package app.chat.net;

import app.prefs.UserSettings;

class DatabaseResetTask implements Runnable{

    final UserSettings preferences;
    final boolean reset;
    final AdminCommandHandler handler;
    DatabaseResetTask(AdminCommandHandler handler, UserSettings preferences, boolean value){
        this.handler = handler;
        this.preferences = preferences;
        this.reset = value;
    }
    
    public void run(){
        preferences.resetLocalDatabase(reset);
    }    
    
}
