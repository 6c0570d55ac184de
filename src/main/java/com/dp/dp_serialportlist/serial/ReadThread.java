/*
 * Polls the connection's input stream in a loop. Each pass reads up to 512 bytes, passes any
 * non-empty read as a PrintCommand to onPacketReceived, and then sleeps 50 ms.
 */
package com.dp.dp_serialportlist.serial;

final class ReadThread extends Thread
{
    private SerialPortConnection connection;
    
    ReadThread(final SerialPortConnection connection) {
        this.connection = connection;
    }
    
    @Override
    public final void run() {
        while (!this.isInterrupted()) {
            try {
                // The input stream is set in open; a null stream ends the thread.
                if (this.connection.input == null) {
                    return;
                }
                final byte[] buffer = new byte[512];
                final int read = this.connection.input.read(buffer);
                if (read > 0) {
                    this.connection.onPacketReceived(new PrintCommand(buffer, read));
                }
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            catch (Throwable t) {
                // Any Throwable from reading or from onPacketReceived stops the thread for good.
                t.printStackTrace();
                return;
            }
        }
    }
}
