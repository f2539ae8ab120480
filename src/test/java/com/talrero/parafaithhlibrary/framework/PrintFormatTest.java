/*
 * Checks the CPCL receipt text that PrintFormat builds by looking for exact line sequences joined
 * with CRLF. The credit card and cash forms of the receipt differ in the card block. The
 * transaction receipt wraps long fields into a taller table, and the CEC receipt gives customer
 * and merchant copies.
 */
package com.talrero.parafaithhlibrary.framework;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrintFormatTest {

    private final PrintFormat format = new PrintFormat();

    @Test
    public void creditCardReceiptHoldsHeaderCardBlockAndTotal() {
        String receipt = format.getCreditCardReceipt("Lakeside Centre", "12 Harbour Road,Springfield",
                "01-02-2026", "10:15", "host1", "T7", "25.50", "XXXX1111", "INV42", "Approved", "A99");

        // The comma in the address does not split it; it stays on one line.
        assertTrue(receipt.contains("Lakeside Centre\r\n12 Harbour Road,Springfield\r\n"));
        assertTrue(receipt.contains("Acc No:XXXX1111\r\nInv No:INV42\r\nStatus:Approved\r\nApproval No:A99\r\n"));
        assertTrue(receipt.contains("Grand Total:25.50"));
        assertTrue(receipt.contains(" SIGNATURE"));
        assertTrue(receipt.endsWith(" --- Check Closed ---\r\nPRINT\r\n"));

        // An empty account number, invoice "-1" and a null approval number drop the card block and
        // leave a block with one blank line.
        String cash = format.getCreditCardReceipt("Lakeside Centre", "Springfield", "01-02-2026", "10:15",
                "host1", "T7", "25.50", "", "-1", "", null);
        assertFalse(cash.contains("Acc No:"));
        assertTrue(cash.contains("! 0 0 0 10 1\r\nLEFT\r\nTEXT 7 0 0 0\r\n \r\nPRINT\r\n"));
    }

    @Test
    public void trxReceiptWrapsLongProductNamesIntoATallerTable() {
        String receipt = format.getTrxReceiptCpclString("Lakeside", "01-02-2026", "R1", "ann", "POS2",
                "Extra large family popcorn bucket", "2", "123456789", "1234567890", "5.00", "20.00", "1.00", "21.00");

        // Each column wraps at its own width: "Extra large family popc" is 23 characters, the
        // price "123456789" splits after 8 and the amount "1234567890" after 9.
        assertTrue(receipt.contains("Product\r\nExtra large family popc\r\norn bucket\r\n"));
        // The wrapped rows need a taller block, so the header carries 130 where the cash receipt's
        // empty block carries 10.
        assertTrue(receipt.contains("! 0 0 0 130 1\r\nLEFT\r\n"));
        assertTrue(receipt.contains("Price\r\n12345678\r\n9\r\n"));
        assertTrue(receipt.contains("Amt\r\n123456789\r\n0\r\n"));
        assertTrue(receipt.contains("Grand Total:21.00"));
        assertTrue(receipt.contains(" Your Card Balance is 5.00"));
    }

    @Test
    public void cecReceiptGivesCustomerAndMerchantCopies() {
        ArrayList<NameValuePair> lines = new ArrayList<NameValuePair>();
        lines.add(new BasicNameValuePair("Popcorn", "4.00"));
        lines.add(new BasicNameValuePair("Soda", "2.00"));

        String[] copies = format.getTrxReceiptCecCpclString("Lakeside", "Springfield", "01-02-2026", "10:15",
                "host1", "T7", lines, "6.00", "0.50", "6.50", "Credit", "XXXX1111", "INV42", "Approved", "",
                "T100", "Card:", "C55", "3", "", "", true);

        // Two copies come back, and only the first has the signature line.
        assertEquals(2, copies.length);
        assertTrue(copies[0].contains(" SIGNATURE"));
        assertFalse(copies[1].contains(" SIGNATURE"));
        for (String copy : copies) {
            // Each item name is followed by its price, right-aligned in the same block.
            assertTrue(copy.contains("Popcorn\r\nENDML\r\nRIGHT\r\nML 30\r\nTEXT 7 0 0 0\r\n4.00\r\n"));
            assertTrue(copy.contains("Acc No:XXXX1111\r\nInv No:INV42\r\nStatus:Approved\r\nENDML"));
            assertTrue(copy.contains(" Sign-up for money\r\n"));
            assertFalse(copy.contains("Tendered:"));
        }

        // For cash, the blank account and invoice "-1" drop the card block, the tendered and
        // change lines appear and the sign-up line is absent.
        String[] cash = format.getTrxReceiptCecCpclString("Lakeside", "Springfield", "01-02-2026", "10:15",
                "host1", "T7", lines, "6.00", "0.50", "6.50", "Cash", "", "-1", "", "",
                "T101", "Card:", "C55", "3", "10.00", "3.50", false);
        assertFalse(cash[0].contains("Acc No:"));
        assertTrue(cash[0].contains("Tendered:10.00\r\nChange:3.50\r\n"));
        assertFalse(cash[0].contains(" Sign-up for money"));
    }
}
