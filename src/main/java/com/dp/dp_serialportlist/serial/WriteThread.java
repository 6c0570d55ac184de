/*
 * Sends the connection's heartbeat bytes while unpaused, sleeping heartbeatInterval ms between
 * writes; while paused, it waits on its own monitor.
 */
package com.dp.dp_serialportlist.serial;

final class WriteThread extends Thread
{
    private boolean paused;
    private SerialPortConnection connection;
    
    WriteThread(final SerialPortConnection connection) {
        // Starts paused, so run waits until paused is cleared and the thread is woken, then
        // rechecks the flag.
        this.paused = true;
        this.connection = connection;
    }
    
    @Override
    public final void run() {
        while (!this.isInterrupted()) {
            synchronized (this) {
                while (this.paused) {
                    try {
                        this.wait();
                    }
                    catch (InterruptedException ex) {
                        // An interrupt during the wait (close) ends the thread.
                        return;
                    }
                }
            }
            this.connection.write(this.connection.getHeartbeat());
            try {
                Thread.sleep(this.connection.heartbeatInterval);
            }
            catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
        }
    }
    
    public final void pause() {
        // Only sets the flag and does not notify; a running loop sees it at its next check, after
        // the sleep.
        this.paused = true;
    }
}
