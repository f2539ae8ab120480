/*
 * Chooses and builds the card reader that matches the reader type configured on the device. The
 * constructor prepares a DeviceEnvironment and a PreferencesHandler from the context, and
 * getReaderInstance uses them to pick one concrete reader class. Every reader it builds gets the
 * same context and status handler. Any failure, including one thrown while a reader is being
 * built, reaches the caller as a CreditCardReaderFactoryException that carries only the original
 * message text.
 */
package com.talrero.parafaithhlibrary.payment.cardreader;

import android.content.Context;
import android.os.Handler;

import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

public class CreditCardReaderFactory {

    private final Context context;
    private final Handler handler;
    private DeviceEnvironment devEnvironment;
    private PreferencesHandler preferencesHandler;

    public CreditCardReaderFactory(Context context, Handler handler) throws CreditCardReaderFactoryException {
        try {
            this.context = context;
            this.handler = handler;
            devEnvironment = new DeviceEnvironment(context);
            preferencesHandler = new PreferencesHandler(context);
        } catch (DeviceEnvironment.DeviceEnvironmentException excp) {
            // Appending "" makes a null message arrive as the text "null" rather than as a null
            // message.
            throw new CreditCardReaderFactoryException(excp.getMessage() + "");
        }
    }

    public CreditCardReader getReaderInstance() throws CreditCardReaderFactoryException {
        CreditCardReader creditCardReader;
        try {
            // The validity check comes first, so an unset or unknown type reports the not-set
            // message instead of the generic instantiation message.
            if (devEnvironment.isCreditCardReaderTypeValid() == false) {
                throw new Exception(context.getResources().getString(R.string.creditCardReaderNotSetMessage));
            }

            // The type checks run in this order, and the first one that matches decides which
            // reader is built.
            if (devEnvironment.isCreditCardReaderTypeMercury()) {
                creditCardReader = new MercuryCreditCardReader(context, handler);
            } else if (devEnvironment.isCreditCardReaderTypeElement()) {
                creditCardReader = new ElementCreditCardReader(context, handler);
            } else if (devEnvironment.isCreditCardReaderTypeUniPayIII()) {
                creditCardReader = new UniPayIIICreditCardReader(context, handler);
            } else if (devEnvironment.isCreditCardReaderTypeISMP4()) {
                String readerSerialNumber;
                // Configured iSMP4 device name
                readerSerialNumber = preferencesHandler.getSharedPreferenceValue(144);
                // A null or empty preference value stops the call before an ISMP4 reader is built,
                // and the setup hint becomes the factory exception's message.
                if (readerSerialNumber == null || readerSerialNumber.compareTo("") == 0){
                    throw new Exception("ISMP4 credit card reader not configured. Please check setup.");
                }
                creditCardReader = new ISMP4CreditCardReader(context, handler, readerSerialNumber);
            }else {
                // This throw is inside the try, so the catch below wraps it again; only its
                // message survives.
                throw new CreditCardReaderFactoryException(context.getResources().getString(R.string.CreditCardReaderInstantiateMsg));
            }
        } catch (Exception excp) {
            // This catches everything thrown above, including reader constructor failures. The
            // original exception type and stack trace are dropped, and only the message is kept.
            throw new CreditCardReaderFactoryException(excp.getMessage() + "");
        }
        return creditCardReader;
    }

    public static class CreditCardReaderFactoryException extends Exception {
        private static final long serialVersionUID = 1L;

        public CreditCardReaderFactoryException() {
        }

        public CreditCardReaderFactoryException(String excepMessage) {
            super(excepMessage);
        }
    }

}
