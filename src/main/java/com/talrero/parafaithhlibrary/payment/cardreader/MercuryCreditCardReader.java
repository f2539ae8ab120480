package com.talrero.parafaithhlibrary.payment.cardreader;

import android.content.Context;
import android.os.Handler;

import com.talrero.parafaithhlibrary.payment.PaymentCardDetails;

import msr.CardReaderDevice;

/**
 * Encrypting swipe reader for the Mercury gateway: the encrypted track goes with the key serial
 * number it was encrypted under (isValidMercuryPayment).
 */
public class MercuryCreditCardReader extends SwipeCardReader {

    public MercuryCreditCardReader(Context context, Handler handler) {
        super(context, handler, "Mercury");
    }

    @Override
    protected PaymentCardDetails getCardDetails(CardReaderDevice.Swipe swipe) {
        return new PaymentCardDetails(swipe.getCardNumber(), swipe.getExpiryDate(), swipe.getHolderName(), swipe.getTrack(),
                PaymentCardDetails.CARD_SOURCE_MSR, PaymentCardDetails.PAYMENT_TYPE_CREDIT,
                swipe.getEncryptedTrack(), swipe.getTrackIndex(), swipe.getKsn());
    }
}
