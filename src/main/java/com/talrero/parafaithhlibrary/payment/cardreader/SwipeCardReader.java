package com.talrero.parafaithhlibrary.payment.cardreader;

import android.content.Context;
import android.os.Handler;

import com.talrero.parafaithhlibrary.payment.PaymentCardDetails;

import msr.CardReaderDevice;

/**
 * What the four readers share: the reader device connection, its status and the swipes it reads.
 * The encrypting readers hand on the encrypted track as the card's magneprint data
 * (isValidElementPayment); a reader type that puts a swipe's data into PaymentCardDetails another
 * way overrides getCardDetails.
 */
abstract class SwipeCardReader extends CreditCardReader implements CardReaderDevice.Listener {

    private CardReaderDevice cardReaderDevice;

    SwipeCardReader(Context context, Handler handler, String deviceName) {
        this.statusUpdater = handler;
        readerConnectionStatus = READER_CONNECTION_STATUS_CONNECTING;
        cardReaderDevice = CardReaderDevice.open(deviceName, this);
    }

    // Card details of one swipe as this reader type hands them on
    protected PaymentCardDetails getCardDetails(CardReaderDevice.Swipe swipe) {
        return new PaymentCardDetails(swipe.getCardNumber(), swipe.getExpiryDate(), swipe.getHolderName(), swipe.getTrack(),
                PaymentCardDetails.CARD_SOURCE_MSR, PaymentCardDetails.PAYMENT_TYPE_CREDIT,
                swipe.getEncryptedTrack(), swipe.getTrackIndex());
    }

    @Override
    public void enableSwipe() {
        cardReaderDevice.setSwipeEnabled(true);
    }

    @Override
    public void disableSwipe() {
        cardReaderDevice.setSwipeEnabled(false);
    }

    @Override
    public void setListeners() {
        cardReaderDevice.setListener(this);
    }

    @Override
    public void removeListeners() {
        cardReaderDevice.setListener(null);
    }

    @Override
    public void stopReader() {
        cardReaderDevice.close();
    }

    @Override
    public int getReaderConnectionStatus() {
        return readerConnectionStatus;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        readerConnectionStatus = connected ? READER_CONNECTION_STATUS_CONNECTED : READER_CONNECTION_STATUS_DISCONNECTED;
        sendMessage(UPDATE_STATUS, connected ? "Card reader connected" : "Card reader disconnected");
    }

    @Override
    public void onSwipe(CardReaderDevice.Swipe swipe) {
        PaymentCardDetails paymentCardDetails = getCardDetails(swipe);
        try {
            paymentCardDetails.setCardType(swipe.getCardNumber());
        } catch (PaymentCardDetails.PaymentCardDetailsException excp) {
            sendMessage(SHOW_ALERT, getAlertBundle("Card Read", excp.getMessage()));
            return;
        }
        sendReadCardDetails(paymentCardDetails);
    }
}
