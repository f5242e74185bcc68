/*
 * Runs on the Swing event thread. It sets a finished connection as the open prompt's value, which
 * closes the dialog so the prompting connect can return it.
 */
package app.chat.net;

class SetDialogValueTask implements Runnable{
    
    final MessengerConnection value;
    final OfflineCapableConnection owner;
    SetDialogValueTask(OfflineCapableConnection connection, MessengerConnection value){
        owner = connection;
        this.value = value;
    }
    
    public void run(){
        if(owner.offlinePrompt != null) {
            owner.offlinePrompt.setValue(value);
        }
    }    
    
}
