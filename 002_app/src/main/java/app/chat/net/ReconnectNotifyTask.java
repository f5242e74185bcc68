/*
 * Runnable that ServerListConnection posts after a successful login. It calls reconnectNotify on
 * every messenger of the current connection.
 */
package app.chat.net;

import com.dorritix.services.MessengerInterface;

class ReconnectNotifyTask implements Runnable{
    
    final ServerListConnection connection;
    
    ReconnectNotifyTask(ServerListConnection connection){ 
        this.connection = connection;
    }
    
    public void run(){
        MessengerInterface mi[] = connection.connection.getMessengers();
        for(int i = 0; i < mi.length; i++){
            mi[i].reconnectNotify();
        }
    }   
    
}
