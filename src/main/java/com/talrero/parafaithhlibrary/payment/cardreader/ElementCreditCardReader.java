package com.talrero.parafaithhlibrary.payment.cardreader;

import android.content.Context;
import android.os.Handler;

/**
 * Encrypting swipe reader for the Element Express gateways: the encrypted track is sent as the
 * card's magneprint data (isValidElementPayment).
 */
public class ElementCreditCardReader extends SwipeCardReader {

    public ElementCreditCardReader(Context context, Handler handler) {
        super(context, handler, "Element");
    }
}
