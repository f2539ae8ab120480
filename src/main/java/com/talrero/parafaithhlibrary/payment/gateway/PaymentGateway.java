/*
 * Base for payment gateways that report back to the UI only through a Handler. Subclasses send
 * Messages whose what is one of the constants below. An alert is a Bundle with title and message,
 * and a success carries a PaymentDetails in a Bundle.
 */
package com.talrero.parafaithhlibrary.payment.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrero.parafaithhlibrary.payment.PaymentDetails;
import com.talrero.parafaithhlibrary.payment.PaymentParams;

import java.util.Random;

public abstract class PaymentGateway {

    /**
     * Values for Message.what, which the Handler's owner uses to choose how to react.
     */
    public static final int UPDATE_STATUS = 1;
    public static final int SHOW_ALERT = 2;
    public static final int UPDATE_CARD_DETAILS = 3;
    public static final int HIDE_CARD_DETAILS_LYT = 4;
    public static final int PAYMENT_TRANSACTION_SUCCESSFUL = 5;
    public static final int PAYMENT_VOID_SUCCESSFUL = 6;
    /**
     * Set by subclasses; while null, every message is dropped.
     */
    protected Handler statusUpdater;

    public abstract void doTransaction(PaymentParams params);

    protected abstract void doTimeoutReversal(PaymentParams paymentParams);

    protected void sendMessage(int what,Object msg)
    {
        // With no Handler, messages are discarded silently rather than queued.
        if(statusUpdater  != null)
        {
            Message message = new Message();
            message.what = what;
            message.obj = msg;
            statusUpdater.sendMessage(message);

        }
    }

    protected  Bundle getAlertBundle(String title,String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("message",message);
        return bundle;
    }


    public abstract void doVoid(PaymentParams cardPaymentDetails);



    /**
     * Appends a random number from 0 to 9999, unpadded, to the prefix. "INV" can give "INV42" or
     * "INV9999". A null or empty prefix gives the bare number, and repeats are possible.
     */
    public static String getInvoiceNumber(String preAppendString){
        String invNumber ="";
        if(preAppendString!= null && preAppendString.compareTo("")!=0)
        {
            invNumber = preAppendString;
        }
        return invNumber + new Random().nextInt(10000);
    }

    /**
     * Defaults the status to PAYMENT_TRANSACTION_SUCCESSFUL.
     */
    protected void sendPaymentDetails(PaymentDetails cardPaymentDetails) {
        sendPaymentDetails(PAYMENT_TRANSACTION_SUCCESSFUL, cardPaymentDetails);
    }

    protected void sendPaymentDetails(int status, PaymentDetails cardPaymentDetails) {
        Bundle bundle = new Bundle();
        // Receivers must read it under the key "PaymentDetails".
        bundle.putSerializable("PaymentDetails", cardPaymentDetails);
        sendMessage(status, bundle);
    }
}
