package com.talrero.parafaithhlibrary.payment.cardreader;

import android.content.Context;
import android.os.Handler;

import com.talrero.parafaithhlibrary.payment.PaymentCardDetails;

import msr.CardReaderDevice;

/**
 * Encrypting swipe reader for the Element Express gateways: the encrypted track is sent as the
 * card's magneprint data (isValidElementPayment).
 */
public class UniPayIIICreditCardReader extends SwipeCardReader {

    public UniPayIIICreditCardReader(Context context, Handler handler) {
        super(context, handler, "UniPayIII");
    }

    @Override
    protected PaymentCardDetails getCardDetails(CardReaderDevice.Swipe swipe) {
        return new PaymentCardDetails(swipe.getCardNumber(), swipe.getExpiryDate(), swipe.getHolderName(), swipe.getTrack(),
                PaymentCardDetails.CARD_SOURCE_MSR, PaymentCardDetails.PAYMENT_TYPE_CREDIT,
                swipe.getEncryptedTrack(), swipe.getTrackIndex());
    }
}
