package com.dp.dp_serialportlist;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test gets a fresh stand-in printer and the factory as a caller gets it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTestBase {

    StandInPrinter printer;
    Serialport_Factory factory;

    @Before
    public void startPrinter() throws Exception {
        // Each test starts its own printer process, so received() holds only that test's bytes.
        printer = new StandInPrinter();
        factory = Serialport_Factory.getSerialport_Factory(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopPrinter() throws Exception {
        // Runs after every test, including those that never open a port.
        factory.ClosePort();
        printer.stop();
    }
}
