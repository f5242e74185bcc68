/*
 * A Runnable bound to a WebDev owner; running it has no effect.
 */
package com.dorritix;

class IdleTask implements Runnable {
    final WebDev owner;
    
    IdleTask(WebDev owner) {
        this.owner = owner;
    }
    
    public void run() {
    }
}
