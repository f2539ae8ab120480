/*
 * Runs MercuryPaymentGateway sales against a local BackOfficeServer that answers the processor's
 * SOAP calls. It checks both the alerts posted to the caller and the TStream request the gateway
 * sent. setUp starts the server, points the Mercury service address preference at it and saves
 * merchant ID M1234, and the gateway is built after these are saved. Sales are declined until
 * approveSales(true) is called, and setUp and tearDown both reset that. The SOAP call posts its
 * outcome from the background, so awaitMessages polls the looper until enough messages arrive.
 */
package com.talrero.parafaithhlibrary.payment;

import android.app.Activity;

import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.framework.MercuryServer;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.payment.cardreader.MercuryCreditCardReader;
import com.talrero.parafaithhlibrary.payment.gateway.MercuryPaymentGateway;
import com.talrero.parafaithhlibrary.payment.gateway.PaymentGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backoffice.BackOfficeServer;
import backoffice.CardProcessorMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Card sales through the Mercury gateway against the processor stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MercuryPaymentGatewayTest {

    private BackOfficeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = BackOfficeServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PreferencesHandler(activity).saveSharedPrefProperty(MercuryServer.MERCURY_SERVICE_ADDRESS, "http://" + server.address() + "/ws");
        new PreferencesHandler(activity).saveSharedPrefProperty(MercuryPaymentGateway.MERCURY_MERCHANT_ID, "M1234");
        CardProcessorMethods.approveSales(false);
    }

    @After
    public void tearDown() {
        server.stop();
        CardProcessorMethods.approveSales(false);
    }

    // Waits (bounded) for the background SOAP call to post its outcome
    private void awaitMessages(HandlerMessages messages, int count) throws InterruptedException {
        // This polls up to 600 times at 50 ms, about 30 seconds, running the looper on each pass.
        // On timeout it returns quietly and leaves the asserts that follow to fail.
        for (int i = 0; i < 600 && messages.idle().size() < count; i++) {
            Thread.sleep(50);
        }
    }

    private PaymentCardDetails swipedCard() {
        HandlerMessages readerMessages = new HandlerMessages();
        // The card is swiped on the Mercury reader, so it carries the encrypted track and key ID
        // that the request must contain.
        return readerMessages.swipe(new MercuryCreditCardReader(activity, readerMessages), "%B5500000000000004^DOE/JANE^2712101000000000?");
    }

    @Test
    public void mercurySaleIsDeclinedWithTheProcessorsTextOrApproved() throws Exception {
        PaymentCardDetails card = swipedCard();
        // The fifth argument, "07", is what goes out as the LaneID element.
        PaymentParams params = new PaymentParams("INV500", "12.5", "clerk7", "1.0.3", "07", card);
        HandlerMessages messages = new HandlerMessages();
        MercuryPaymentGateway gateway = new MercuryPaymentGateway(activity, messages);

        gateway.doTransaction(params);
        awaitMessages(messages, 2);
        assertEquals(Arrays.asList(activity.getString(R.string.transactionSaveCaption), "Payment Failed"), messages.alertTitles());
        // The decline message is the processor's text, with the amount formatted as 12.50.
        assertEquals("DECLINED Sale 12.50", messages.bundle(1).getString("message"));
        String tStream = CardProcessorMethods.lastRequest();
        assertTrue(tStream, tStream.startsWith("<TStream><Transaction>"));
        // The invoice number is sent as both InvoiceNo and RefNo. The card's encrypted track and
        // key ID go as EncryptedBlock and EncryptedKey.
        for (String element : new String[]{"<InvoiceNo>INV500</InvoiceNo>", "<RefNo>INV500</RefNo>", "<LaneID>07</LaneID>", "<MerchantID>M1234</MerchantID>",
                "<Purchase>12.50</Purchase>", "<TranCode>Sale</TranCode>", "<EncryptedBlock>" + card.getEncryptedTrack() + "</EncryptedBlock>",
                "<EncryptedKey>" + card.getKeyID() + "</EncryptedKey>"}) {
            assertTrue(element, tStream.contains(element));
        }

        CardProcessorMethods.approveSales(true);
        gateway.doTransaction(params);
        // The same handler is reused, so the approval lands after the first sale's two alerts and
        // the second sale's save notice, at index 3.
        awaitMessages(messages, 4);
        assertEquals(PaymentGateway.PAYMENT_TRANSACTION_SUCCESSFUL, (int) messages.what.get(3));
        PaymentDetails details = (PaymentDetails) messages.bundle(3).getSerializable("PaymentDetails");
        assertEquals("INV500", details.getInvoiceNumber());
        assertEquals("INV500", details.getReferenceNumber());
        assertEquals("Approved", details.getTransactionStatus());
    }
}
