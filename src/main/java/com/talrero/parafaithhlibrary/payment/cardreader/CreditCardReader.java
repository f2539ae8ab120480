package com.talrero.parafaithhlibrary.payment.cardreader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrero.parafaithhlibrary.payment.PaymentCardDetails;

/**
 * Base for card reader drivers. Results reach the UI only as Handler messages built by the helpers
 * below.
 */
public abstract class CreditCardReader {

    protected Handler statusUpdater;

    public static final int UPDATE_STATUS = 1;          // Updates the card reader processing message

    public static final int SHOW_ALERT = 2;            // Shows an alert to the user

    public static final int UPDATE_CARD_DETAILS = 3;   // Passes the card details read from credit card reader

    public static final int HIDE_CARD_DETAILS_LYT = 4;// Hides the fragment displaying card details

    public static final int READER_CONNECTION_STATUS_CONNECTING = 1;
    public static final int READER_CONNECTION_STATUS_CONNECTED = 2;
    public static final int READER_CONNECTION_STATUS_DISCONNECTED = 3;
    /**
     * 0 matches none of the READER_CONNECTION_STATUS values, so it means no status has been set
     * yet.
     */
    public int readerConnectionStatus = 0;

    public abstract void enableSwipe();

    public abstract void disableSwipe();

    public abstract void setListeners();

    public abstract void removeListeners();

    public abstract void stopReader();

    public abstract int getReaderConnectionStatus();

    /**
     * Messages are dropped silently when no statusUpdater handler has been set.
     */
    protected void sendMessage(int msgType, Object msgObj) {
        if (statusUpdater != null) {
            Message message = new Message();
            message.what = msgType;
            message.obj = msgObj;
            statusUpdater.sendMessage(message);
        }
    }

    // Returns bundle containing title and message to be displayed in alert
    protected Bundle getAlertBundle(String title, String message) {
        Bundle bundle = new Bundle();
        // These key names must match what the side showing the alert reads, so both must use the
        // same strings.
        bundle.putString("title", title);
        bundle.putString("message", message);
        return bundle;
    }

    // Sends PaymentCardDetails read from the card reader
    protected void sendReadCardDetails(PaymentCardDetails paymentCardDetails) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PaymentCardDetails", paymentCardDetails);
        sendMessage(CreditCardReader.UPDATE_CARD_DETAILS, bundle);
    }

}
