/*
 * Stand-in for the serial library's device finder: the serial drivers are read from
 * /proc/tty/drivers and their devices looked up under /dev.
 */
package com.szzk.serialport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {

    /** Device names as OpenPort takes them, e.g. ttyS0. */
    public String[] getAllDevices() {
        String[] paths = getAllDevicesPath();
        for (int i = 0; i < paths.length; i++) {
            paths[i] = paths[i].substring("/dev/".length());
        }
        return paths;
    }

    /** Device paths, e.g. /dev/ttyS0. */
    public String[] getAllDevicesPath() {
        List<String> devices = new ArrayList<>();
        File[] entries = new File("/dev").listFiles();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/tty/drivers"))) {
                String[] fields = line.trim().split(" +");
                if (fields.length < 5 || !fields[fields.length - 1].equals("serial") || entries == null) {
                    continue;
                }
                for (File entry : entries) {
                    if (entry.getPath().startsWith(fields[1])) {
                        devices.add(entry.getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] result = devices.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }
}
