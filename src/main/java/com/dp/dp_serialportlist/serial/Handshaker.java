/*
 * Sends print data to a PortDataReceiver and runs a handshake that decides how that data is
 * framed. handshake sends a header plus a new session key, and verifyHandshake rebuilds the
 * expected reply from "DP" and that key, setting status to 8 on a match. Until then, both send
 * methods count calls and, at a random interval, pause three seconds and put a fixed byte string
 * before the content. All state is static and shared, so handshake must run before
 * verifyHandshake.
 */
package com.dp.dp_serialportlist.serial;

import com.dp.dp_serialportlist.PortDataReceiver;
import com.dp.dp_serialportlist.Serialport_Factory;
import com.dp.util.data.ByteUtil;
import com.dp.util.data.Encoder;
import com.dp.util.tools.KeyGenerator;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class Handshaker
{
    // Set to 8 once the handshake response has been verified
    public static volatile int status = -1;
    private static int sendCount = 0;
    public static volatile boolean handshakeDone = false;
    /**
     * Starts at 1, so the first unverified send triggers an injection; after that it is redrawn in
     * the range 1 to 50.
     */
    public static int sendInterval = 1;
    private static byte[] sessionKey = new byte[0];
    
    public static void sendPacket(final byte[] content, final PortDataReceiver receiver) {
        byte[] align = new byte[0];
        byte[] extra = new byte[0];
        final byte[] reset = { 27, 64 };
        if (Handshaker.status != 8) {
            ++Handshaker.sendCount;
            if (Handshaker.sendInterval == Handshaker.sendCount) {
                // nextInt(50) + 1 gives 1 to 50: if 7 is drawn, the seventh following unverified
                // send is the next one altered.
                Handshaker.sendInterval = new Random().nextInt(50) + 1;
                Handshaker.sendCount = 0;
                try {
                    extra = "\u947c\u51a8\u75c9!@#*".getBytes("UTF-8");
                    final int n = new Random().nextInt(2) + 1;
                    align = Serialport_Factory.Align(String.valueOf(n));
                    Thread.sleep(3000L);
                }
                catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        // Off the injection path, align and extra stay empty, so only the reset bytes precede the
        // content.
        receiver.write(ByteUtil.concat(new byte[][] { reset, align, extra, content }));
    }
    
    public static void sendPacketThrottled(final byte[] content, final PortDataReceiver receiver) {
        if (Handshaker.status != 8) {
            ++Handshaker.sendCount;
            if (Handshaker.sendInterval == Handshaker.sendCount) {
                Handshaker.sendInterval = new Random().nextInt(50) + 1;
                Handshaker.sendCount = 0;
                try {
                    final byte[] extra = "\u947c\u51a8\u75c9!@#*".getBytes("UTF-8");
                    Thread.sleep(3000L);
                    // Unlike sendPacket, the injected bytes go out as a separate write before the
                    // content.
                    receiver.write(extra);
                }
                catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        receiver.write(content);
    }
    
    public static void handshake(final PortDataReceiver receiver) {
        Handshaker.handshakeDone = true;
        final byte[] header = new byte[5];
        header[0] = 31;
        header[1] = 40;
        header[2] = 69;
        header[3] = 8;
        // The key is replaced even when the port is closed and nothing is sent, so a later
        // verifyHandshake expects the new key.
        Handshaker.sessionKey = KeyGenerator.generate();
        final byte[] packet = ByteUtil.concat(new byte[][] { header, Handshaker.sessionKey });
        if (receiver.isOpen()) {
            receiver.write(packet);
        }
    }
    
    /**
     * The response must match toHex output exactly: uppercase two-digit bytes separated by spaces.
     * Starting from -1, each failure raises status and resends, until status passes 5; later
     * failures leave it there.
     */
    public static void verifyHandshake(final String response, final PortDataReceiver receiver) {
        Encoder.reset();
        final byte[] data = ByteUtil.concat(new byte[][] { "DP".getBytes(), Handshaker.sessionKey });
        final short[] words = Encoder.toShorts(data);
        final short checksum = Encoder.checksum(words, words.length);
        final byte[] encoded = new byte[8];
        Encoder.mode = 4;
        Encoder.encode(encoded, data, Encoder.deriveKey(checksum));
        if (PrintCommand.toHex(encoded, 0, encoded.length).equals(response)) {
            Handshaker.status = 8;
            return;
        }
        // Retry the handshake a limited number of times
        if (Handshaker.status > 5 || ++Handshaker.status > 5) {
            return;
        }
        handshake(receiver);
    }
}
