/*
 * Runs the python3 script as a child process and takes its first output line as the device name to
 * open. A daemon thread then decodes each later line as hex into a shared buffer. Tests read that
 * buffer through received() and assertReceived, which polls until the expected parts arrive in
 * order or 5 seconds pass. stop destroys the process and waits for it to end.
 */
package com.dp.dp_serialportlist;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs stubs/printer.py and collects what it receives. */
final class StandInPrinter {

    final String name;
    private final Process process;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    StandInPrinter(String... options) throws IOException {
        String[] command = new String[options.length + 2];
        command[0] = "python3";
        command[1] = "stubs/printer.py";
        System.arraycopy(options, 0, command, 2, options.length);
        process = new ProcessBuilder(command).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // The name is read before the reader thread starts, because both read from the same
        // BufferedReader.
        name = lines.readLine();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = lines.readLine()) != null; ) {
                    byte[] chunk = hex(line);
                    // Shares its lock with received(), so a snapshot never falls in the middle of
                    // a write.
                    synchronized (received) {
                        received.write(chunk, 0, chunk.length);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon thread still blocked on the process output does not keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Spaces are removed so that expected bytes can be written in groups; "1B 61" gives 0x1B 0x61,
     * and an odd last digit is dropped.
     */
    static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /**
     * Returns the first match at or after from, or -1 when part does not fit in the rest of data.
     */
    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the parts have arrived in this order. */
    void assertReceived(byte[]... parts) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            byte[] data = received();
            int at = 0;
            for (byte[] part : parts) {
                // Each part is searched for after the end of the previous match, which enforces
                // order but allows gaps; once a part is missing, at stays -1.
                at = at < 0 ? -1 : indexOf(data, part, at);
                at = at < 0 ? -1 : at + part.length;
            }
            if (at >= 0) {
                return;
            }
            // Fails only after 5000 ms; until then it sleeps 50 ms and checks a fresh snapshot.
            assertTrue("not received in order", System.currentTimeMillis() < end);
        }
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
