/*
 * Checks that CreditCardReaderFactory picks a reader class from saved preferences and that readers
 * turn a swipe into messages on the caller's Handler. configuredReader writes the reader type and
 * device name before building the factory, so each test's preferences decide which class is
 * returned. factoryRefusal turns a refused configuration into its message. Swipes are fed through
 * the static CardReaderDevice.swipe. HandlerMessages.idle must run the main looper before any
 * assertion so that posted messages are recorded; lastCard then reads the PaymentCardDetails from
 * the last card-details message.
 */
package com.talrero.parafaithhlibrary.payment;

import android.content.Context;

import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.payment.cardreader.CreditCardReader;
import com.talrero.parafaithhlibrary.payment.cardreader.CreditCardReaderFactory;
import com.talrero.parafaithhlibrary.payment.cardreader.ElementCreditCardReader;
import com.talrero.parafaithhlibrary.payment.cardreader.ISMP4CreditCardReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import msr.CardReaderDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Card reading through the readers and the stand-in reader device. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // The reader the factory gives for the reader type (slot 25) and iSMP4 device name (slot 144)
    private CreditCardReader configuredReader(String type, String deviceName, HandlerMessages messages) throws Exception {
        // Both slots are written before the factory is built, so the factory sees this call's
        // values, with an empty device name included.
        PreferencesHandler preferencesHandler = new PreferencesHandler(context);
        preferencesHandler.saveSharedPrefProperty(25, type);
        preferencesHandler.saveSharedPrefProperty(144, deviceName);
        return new CreditCardReaderFactory(context, messages).getReaderInstance();
    }

    private String factoryRefusal(String type) throws Exception {
        try {
            configuredReader(type, "", new HandlerMessages());
            // Reaching fail() means the factory returned a reader; since fail() throws, the return
            // null after the catch only completes the method.
            fail();
        } catch (CreditCardReaderFactory.CreditCardReaderFactoryException excp) {
            return excp.getMessage();
        }
        return null;
    }

    @Test
    public void theConfiguredReaderSendsTheCardDetailsOfASwipe() throws Exception {
        // An empty type gives the not-set text from the app's resources, while iSMP4 with no
        // device name gives a fixed message.
        assertEquals(context.getString(R.string.creditCardReaderNotSetMessage), factoryRefusal(""));
        assertEquals("ISMP4 credit card reader not configured. Please check setup.", factoryRefusal("iSMP4"));

        HandlerMessages messages = new HandlerMessages();
        CreditCardReader reader = configuredReader("Element", "", messages);
        assertTrue(reader instanceof ElementCreditCardReader);
        reader.enableSwipe();
        // Track 1 data: the field after the second caret starts with 2712, read as year 27 and
        // month 12, which the reader reports as MMYY "1227".
        CardReaderDevice.swipe("%B4111111111111111^DOE/JOHN^2712101000000000?");
        // One swipe yields a status update followed by the card details, in that order.
        assertEquals(Arrays.asList(CreditCardReader.UPDATE_STATUS, CreditCardReader.UPDATE_CARD_DETAILS), messages.idle());
        reader.stopReader();
        // Stopping the Element reader leaves its status at connected, while the Mercury reader
        // below reports disconnected after stopReader.
        assertEquals(CreditCardReader.READER_CONNECTION_STATUS_CONNECTED, reader.getReaderConnectionStatus());
        PaymentCardDetails card = messages.lastCard();
        assertEquals("Visa", card.getCardType());
        assertEquals("4111111111111111", card.getCreditCardNumber());
        assertEquals("1227", card.getCreditCardExpDate());
        assertTrue(card.isMSR() && card.isCreditCardPayment() && card.isValidElementPayment());
        // A card whose source is manual entry is not counted as a credit card payment, even with
        // an expiry date, unlike the swiped card above.
        assertFalse(new PaymentCardDetails(PaymentCardDetails.CARD_SOURCE_MANUAL_ENTRY, "1227").isCreditCardPayment());
    }

    @Test
    public void swipesAreClassifiedByCardNumberAndUnknownNumbersRefused() throws Exception {
        HandlerMessages messages = new HandlerMessages();
        CreditCardReader reader = configuredReader("Mercury", "", messages);
        reader.enableSwipe();
        // Each pair holds a number and the card type the reader must assign to it. The swipes use
        // track 2 layout: semicolon, number, equals sign, then the expiry.
        String[][] cards = {{"4111111111111111", "Visa"}, {"5500000000000004", "MasterCard"}, {"378282246310005", "Amex"},
                {"30569309025904", "Diners"}, {"6011111111111117", "Discover"}, {"3530111333300000", "JCB"}};
        for (String[] card : cards) {
            CardReaderDevice.swipe(";" + card[0] + "=27121010000000000?");
            // Running the looper after each swipe makes lastCard read this card's message rather
            // than the previous card's.
            messages.idle();
            assertEquals(card[0], card[1], messages.lastCard().getCardType());
        }
        assertTrue(messages.lastCard().isValidMercuryPayment());
        // Marks where the messages from the unrecognised swipe begin, so subList can pick out
        // exactly those two.
        int cardsRead = messages.what.size();

        // The number 1234567890123 matches none of the card types, so no card details are posted.
        // Instead there is an alert carrying "Failed to identify card type", then a status update.
        CardReaderDevice.swipe("%B1234567890123^DOE/JOHN^2712101?");
        messages.idle();
        reader.stopReader();
        messages.idle();
        assertEquals(Arrays.asList(CreditCardReader.SHOW_ALERT, CreditCardReader.UPDATE_STATUS), messages.what.subList(cardsRead, cardsRead + 2));
        assertEquals("Failed to identify card type", messages.bundle(cardsRead).getString("message"));
        assertEquals(CreditCardReader.READER_CONNECTION_STATUS_DISCONNECTED, reader.getReaderConnectionStatus());
    }

    @Test
    public void aPinEnteredOnTheISMP4MakesADebitPayment() throws Exception {
        HandlerMessages messages = new HandlerMessages();
        CreditCardReader reader = configuredReader("iSMP4", "iSMP4-0042", messages);
        assertTrue(reader instanceof ISMP4CreditCardReader);
        reader.enableSwipe();
        // The second argument is a PIN entered on the device. With it, the card is recorded as a
        // debit payment with an empty card type, an encrypted PIN block and a 20-character KSN.
        CardReaderDevice.swipe("%B5500000000000004^DOE/JANE^2712101?", "1234");
        messages.idle();
        reader.stopReader();
        PaymentCardDetails card = messages.lastCard();
        assertTrue(card.isDebitCardPayment());
        assertEquals("", card.getCardType());
        assertTrue(card.getEncryptedPin().length() > 0);
        assertEquals(card.getPinKSN().length(), 20);
    }
}
