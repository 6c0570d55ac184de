/*
 * Owns a serial port and the two threads that use it. Subclasses implement onPacketReceived, which
 * ReadThread calls with each chunk read. WriteThread sends the heartbeat bytes every
 * heartbeatInterval milliseconds while it is unpaused. open must run before write, and the device
 * path and baud rate can change only while the connection is closed.
 */
package com.dp.dp_serialportlist.serial;

import com.szzk.serialport.SzzkSerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SerialPortConnection
{
    private SzzkSerialPort port;
    private OutputStream output;
    /**
     * Package-private so that ReadThread can read from it.
     */
    InputStream input;
    private boolean opened;
    private byte[] heartbeat;
    /**
     * In milliseconds; package-private so that WriteThread can use it as its sleep time.
     */
    int heartbeatInterval;
    private ReadThread readThread;
    private WriteThread writeThread;
    private String devicePath;
    private int baudRate;
    
    /**
     * Only the no-argument constructor can reach this one.
     */
    private SerialPortConnection(final String devicePath, final int baudRate) {
        this.opened = false;
        this.heartbeat = new byte[] { 48 };
        this.heartbeatInterval = 500;
        this.devicePath = devicePath;
        this.baudRate = baudRate;
    }
    
    public SerialPortConnection() {
        this("/dev/s3c2410_serial0", 9600);
    }
    
    protected abstract void onPacketReceived(final PrintCommand packet);
    
    public final void open() throws IOException {
        this.port = new SzzkSerialPort(new File(this.devicePath), this.baudRate, 0);
        this.output = this.port.getOutputStream();
        this.input = this.port.getInputStream();
        (this.readThread = new ReadThread(this)).start();
        (this.writeThread = new WriteThread(this)).pause();
        this.writeThread.start();
        this.opened = true;
    }
    
    public final void close() {
        if (this.readThread != null) {
            this.readThread.interrupt();
        }
        if (this.writeThread != null) {
            this.writeThread.interrupt();
        }
        // The threads are only interrupted, not joined. The port is nulled so a second close skips
        // it, and open may be called again afterwards.
        if (this.port != null) {
            this.port.close();
            this.port = null;
        }
        this.opened = false;
    }
    
    public final void write(final byte[] b) {
        try {
            // output is set only by open, so calling write before open throws
            // NullPointerException.
            this.output.write(b);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final boolean setBaudRate(final int baudRate) {
        if (this.opened) {
            return false;
        }
        this.baudRate = baudRate;
        return true;
    }
    
    public final boolean setDevicePath(final String devicePath) {
        if (this.opened) {
            return false;
        }
        this.devicePath = devicePath;
        return true;
    }
    
    public final boolean isOpen() {
        return this.opened;
    }
    
    public final byte[] getHeartbeat() {
        return this.heartbeat;
    }
}
