/*
 * Stand-in for the native serial library (libszzkserialport.so), which can't be had. It does the
 * same work without JNI: the line is set raw at the baud rate with stty, then the device file is
 * opened for reading and writing.
 */
package com.szzk.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SzzkSerialPort {

    private final FileInputStream in;
    private final FileOutputStream out;

    /**
     * Throws IOException when the device can't be opened, SecurityException when it may not be
     * read or written, InvalidParameterException when the line refuses the baud rate.
     */
    public SzzkSerialPort(File device, int baudRate, int flags) throws IOException {
        if (!device.exists()) {
            throw new IOException("no device " + device);
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudRate), "raw", "-echo")
                .inheritIO().start();
        try {
            if (stty.waitFor() != 0) {
                throw new InvalidParameterException("baud rate " + baudRate + " refused by " + device);
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    /** Waits for data without blocking in read, so that close() ends a reader. */
    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (in.available() == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                return in.read(b, off, len);
            }
        };
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
