package com.talrero.parafaithhlibrary.payment.cardreader;

import android.content.Context;
import android.os.Handler;

import com.talrero.parafaithhlibrary.payment.PaymentCardDetails;

import msr.CardReaderDevice;

/**
 * PIN pad reader, found by its configured device name. A swipe with a PIN entered is a debit
 * payment and carries the encrypted PIN block and its key serial number.
 */
public class ISMP4CreditCardReader extends SwipeCardReader {

    public ISMP4CreditCardReader(Context context, Handler handler, String readerSerialNumber) {
        super(context, handler, readerSerialNumber);
    }

    @Override
    protected PaymentCardDetails getCardDetails(CardReaderDevice.Swipe swipe) {
        boolean isDebit = swipe.getEncryptedPin().compareTo("") != 0;
        PaymentCardDetails paymentCardDetails = new PaymentCardDetails(swipe.getCardNumber(), swipe.getExpiryDate(),
                isDebit ? PaymentCardDetails.DEBIT_CARD_NAME : swipe.getHolderName(), swipe.getTrack(),
                PaymentCardDetails.CARD_SOURCE_MSR, "", swipe.getEncryptedTrack(), swipe.getTrackIndex());
        paymentCardDetails.setFirstDataParams(isDebit ? PaymentCardDetails.PAYMENT_TYPE_DEBIT : PaymentCardDetails.PAYMENT_TYPE_CREDIT,
                swipe.getEncryptedPin(), swipe.getPinKsn());
        return paymentCardDetails;
    }
}
