/*
 * Runs the session's streamFile on the worker thread. On any failure it reports the error, stops
 * the session loop and closes the session when its input exists; it always clears the worker
 * reference.
 */
package app.transfer;

class TransferSessionRunner implements Runnable {
    final TransferSession session;
    
    TransferSessionRunner(TransferSession session) {
        this.session = session;
    }
    
    public void run() {
        try {
            session.streamFile(); // stream file
        } catch(Throwable t) {
            session.fireError(t);
            // close the I/O session
            session.running = false;
            session.worker = null;
            if (session.input != null) {
                session.close();
            }
        }
        session.worker = null;
    }
}
