/*
 * Receives each packet from the serial connection, renders its bytes as hex text and passes that
 * text to the registered listener. It then updates the static status flags in Serialport_Factory
 * that the status and paper checks poll. While Handshaker.handshakeDone is set, it also passes
 * part of the reply to Handshaker.verifyHandshake.
 */
package com.dp.dp_serialportlist;

import com.dp.dp_serialportlist.serial.Handshaker;
import com.dp.dp_serialportlist.serial.PrintCommand;
import com.dp.dp_serialportlist.serial.SerialPortConnection;

public final class PortDataReceiver  extends SerialPortConnection {

    private Serialport_Factory factory;

    public PortDataReceiver(Serialport_Factory parent){
        this.factory = parent;
    }

    @Override
    protected final void onPacketReceived(PrintCommand packet) {
        StringBuilder sb = new StringBuilder();
        final byte[] data = packet.data;
        // Each byte is formatted as two upper-case hex digits followed by a space. For
        // example, bytes 0x12 and 0x0C become "12 0C ".
        for (byte b : data) {
            sb.append(String.format("%02x", b).toUpperCase()).append(" ");
        }
        String readText = sb.toString();

        if (Serialport_Factory.comDataBackListener != null) {
            Serialport_Factory.comDataBackListener.onComDataBack(readText);
        }

        // Any packet at all counts as an answer here, and Connection_status reads this flag after
        // its wait.
        Serialport_Factory.connectionOk = true;

        // 处理缺纸检查回复
        if (Serialport_Factory.awaitingPaperCheck) {
            // Each byte has its own two-character token, so each search matches a whole byte. A
            // reply holding none of the four bytes yields paperOk true.
            if (readText.indexOf("1A") < 0 && readText.indexOf("0C") < 0
                    && readText.indexOf("50") < 0 && readText.indexOf("72") < 0) {
                Serialport_Factory.paperOk = true;
            } else {
                Serialport_Factory.paperOk = false;
            }
            Serialport_Factory.awaitingPaperCheck = false;
        }

        // 处理握手返回
        if (Handshaker.handshakeDone) {
            // The flag is cleared before verifying, so only this one packet is passed on.
            Handshaker.handshakeDone = false;
            String hex = PrintCommand.toHex(packet.data, 0, packet.data.length);
            int idx = hex.indexOf(" 00");
            String reply;
            // A missing marker gives idx -1, so the whole string is used. For idx 30, characters 7
            // to 29 are taken.
            if (idx < 23) {
                reply = hex;
            } else {
                reply = hex.substring(idx - 23, idx);
            }
            Handshaker.verifyHandshake(reply, Serialport_Factory.port);
        }
    }

}
