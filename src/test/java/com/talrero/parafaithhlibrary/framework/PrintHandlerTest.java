/*
 * Exercises PrintHandler against a printer device registered at one MAC address. A ready device
 * must receive exactly the CPCL text or bitmap sent to it. A device whose status flags say it is
 * not ready must cause a PrintException whose message names the condition it finds first. An
 * address with no device switched on must end in a ConnectionException. The @After hook switches
 * the device off after each test, and preference slot 62 is read after each run to check what
 * PrintHandler left there.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.sdk.comm.BluetoothPrinterDevice;
import com.zebra.sdk.comm.ConnectionException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PrintHandlerTest {

    private static final String MAC = "00:11:22:33:44:55";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void switchOff() {
        // This ensures a device switched on in one test is not still reachable when the
        // unreachable-printer test runs.
        BluetoothPrinterDevice.switchOff(MAC);
    }

    @Test
    public void printsTextAndBitmapOnThePrinterAtThatAddress() throws Exception {
        BluetoothPrinterDevice printer = BluetoothPrinterDevice.switchOn(MAC);
        String receipt = new PrintFormat().getTrxReceiptCpclString("Lakeside", "01-02-2026", "R1", "ann", "POS2",
                "Popcorn", "1", "4.00", "4.00", "5.00", "4.00", "0.00", "4.00");

        // received() returns what the device got, and it must equal the receipt string exactly.
        new PrintHandler(context, MAC).connectAndPrint(receipt);
        assertEquals(receipt, printer.received());

        // A 16x2 bitmap is 16/8 = 2 bytes per row over 2 rows, so the EG command carries 4 bytes,
        // or 8 hex digits. Only pixel (0,0) is black, which sets the top bit of the first byte
        // (80) and leaves the other bytes 00.
        Bitmap logo = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        logo.setPixel(0, 0, Color.BLACK);
        new PrintHandler(context, MAC).connectAndPrint(logo);
        // Only the tail is checked: the EG line with its width in bytes, height, x, y and hex
        // data, followed by PRINT.
        assertTrue(printer.received().endsWith("EG 2 2 0 0 80000000\r\nPRINT\r\n"));
        // After successful prints slot 62 is empty, whereas the unreachable test expects it to
        // read "4".
        assertEquals("", new PreferencesHandler(context).getSharedPreferenceValue(62));
    }

    @Test
    public void aPrinterThatIsNotReadyThrowsItsMessage() throws Exception {
        BluetoothPrinterDevice printer = BluetoothPrinterDevice.switchOn(MAC);
        // With readyToPrint false and several fault flags set, paused is reported before head
        // open, and head open before paper out. The generic restart text appears only when no
        // specific flag is set, so the flags are cleared one at a time to walk that order.
        printer.readyToPrint = false;
        printer.paused = true;
        printer.headOpen = true;
        assertPrintFails("The printer is paused. Resume it and print again.");
        printer.paused = false;
        assertPrintFails("The printer media door is open. Close it and print again.");
        printer.headOpen = false;
        printer.paperOut = true;
        assertPrintFails("The printer is out of paper. Load paper and print again.");
        printer.paperOut = false;
        assertPrintFails("Cannot print. Try restarting the printer.");
        // None of the refused prints may reach the device.
        assertEquals("", printer.received());
    }

    @Test
    public void anUnreachablePrinterIsRetriedThroughTheCounterThenFails() throws Exception {
        try {
            // No device is switched on at MAC here, so connecting fails, and after the failure
            // slot 62 must read "4".
            new PrintHandler(context, MAC).connectAndPrint("! 0 200 200 10 1\r\nPRINT\r\n");
            fail("an unreachable printer must fail");
        } catch (ConnectionException expected) {
            assertEquals("4", new PreferencesHandler(context).getSharedPreferenceValue(62));
        }
    }

    /**
     * Each call builds a new handler, so the check sees the device flags as they are at that
     * moment, and the message must match exactly.
     */
    private void assertPrintFails(String message) throws Exception {
        try {
            new PrintHandler(context, MAC).connectAndPrint("text");
            fail("expected " + message);
        } catch (PrintHandler.PrintException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
