package com.talrero.parafaithhlibrary.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrero.parafaithhlibrary.payment.cardreader.CreditCardReader;
import com.talrero.parafaithhlibrary.payment.gateway.PaymentGateway;

import java.util.ArrayList;
import java.util.List;

import msr.CardReaderDevice;

import static org.robolectric.Shadows.shadowOf;

/** The caller's Handler: keeps each message (what, obj) it receives on the main looper. */
class HandlerMessages extends Handler {
    final List<Integer> what = new ArrayList<>();
    final List<Object> obj = new ArrayList<>();

    HandlerMessages() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        what.add(msg.what);
        obj.add(msg.obj);
    }

    List<Integer> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return what;
    }

    Bundle bundle(int i) {
        return (Bundle) obj.get(i);
    }

    /** The titles of the alerts (what = 2), in order. */
    List<String> alertTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < what.size(); i++) {
            if (what.get(i) == PaymentGateway.SHOW_ALERT) {
                titles.add(bundle(i).getString("title"));
            }
        }
        return titles;
    }

    /** The card details a reader sent last. */
    PaymentCardDetails lastCard() {
        return (PaymentCardDetails) bundle(what.lastIndexOf(CreditCardReader.UPDATE_CARD_DETAILS)).getSerializable("PaymentCardDetails");
    }

    /** Swipes a card on a reader built with this handler, stops the reader and gives the card it read. */
    PaymentCardDetails swipe(CreditCardReader reader, String track) {
        reader.enableSwipe();
        CardReaderDevice.swipe(track);
        idle();
        reader.stopReader();
        return lastCard();
    }
}
