package com.talrero.parafaithhlibrary.payment;

import android.content.Context;

import com.talrero.parafaithhlibrary.payment.cardreader.CreditCardReader;
import com.talrero.parafaithhlibrary.payment.cardreader.ISMP4CreditCardReader;
import com.talrero.parafaithhlibrary.payment.cardreader.MercuryCreditCardReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import msr.CardReaderDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Card reading through the readers and the stand-in reader device. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private PaymentCardDetails lastCard(HandlerMessages messages) {
        return (PaymentCardDetails) messages.bundle(messages.what.lastIndexOf(CreditCardReader.UPDATE_CARD_DETAILS))
                .getSerializable("PaymentCardDetails");
    }

    @Test
    public void swipesAreClassifiedByCardNumberAndUnknownNumbersRefused() {
        HandlerMessages messages = new HandlerMessages();
        CreditCardReader reader = new MercuryCreditCardReader(context, messages);
        reader.enableSwipe();
        String[][] cards = {{"4111111111111111", "Visa"}, {"5500000000000004", "MasterCard"}, {"378282246310005", "Amex"},
                {"30569309025904", "Diners"}, {"6011111111111117", "Discover"}, {"3530111333300000", "JCB"}};
        for (String[] card : cards) {
            CardReaderDevice.swipe(";" + card[0] + "=27121010000000000?");
            messages.idle();
            assertEquals(card[0], card[1], lastCard(messages).getCardType());
        }
        int cardsRead = messages.what.size();

        CardReaderDevice.swipe("%B1234567890123^DOE/JOHN^2712101?");
        messages.idle();
        reader.stopReader();
        messages.idle();
        assertEquals(Arrays.asList(CreditCardReader.SHOW_ALERT, CreditCardReader.UPDATE_STATUS), messages.what.subList(cardsRead, cardsRead + 2));
        assertEquals("Failed to identify card type", messages.bundle(cardsRead).getString("message"));
        assertEquals(CreditCardReader.READER_CONNECTION_STATUS_DISCONNECTED, reader.getReaderConnectionStatus());
    }

    @Test
    public void aPinEnteredOnTheISMP4MakesADebitPayment() {
        HandlerMessages messages = new HandlerMessages();
        CreditCardReader reader = new ISMP4CreditCardReader(context, messages, "iSMP4-0042");
        reader.enableSwipe();
        CardReaderDevice.swipe("%B5500000000000004^DOE/JANE^2712101?", "1234");
        messages.idle();
        reader.stopReader();
        PaymentCardDetails card = lastCard(messages);
        assertTrue(card.isDebitCardPayment());
        assertEquals("", card.getCardType());
        assertTrue(card.getEncryptedPin().length() > 0);
        assertEquals(card.getPinKSN().length(), 20);
    }
}
