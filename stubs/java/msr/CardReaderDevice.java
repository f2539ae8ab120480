// Stand-in for the credit card reader hardware (magnetic stripe reader, PIN pad); the code names
// no vendor SDK for it. A test presents a card with swipe(...): every open device with swiping
// enabled calls its listener back on its looper with the track's fields, the track hex-encoded
// as its "encryption" and a key serial number.
package msr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CardReaderDevice {

    public interface Listener {
        void onConnectionChanged(boolean connected);

        void onSwipe(Swipe swipe);
    }

    public static class Swipe {
        private final String track;
        private final int trackIndex;
        private final String cardNumber;
        private final String holderName;
        private final String expiryDate;
        private final String encryptedTrack;
        private final String ksn;
        private final String encryptedPin;
        private final String pinKsn;

        Swipe(String track, String pin, int keyCounter) {
            this.track = track;
            String[] fields;
            if (track.startsWith("%B")) {
                // track 1: %B<number>^<SURNAME/NAME>^<YYMM>...?
                trackIndex = 1;
                fields = track.substring(2).split("\\^");
                holderName = fields.length > 1 ? fields[1].trim() : "";
            } else {
                // track 2: ;<number>=<YYMM>...?
                trackIndex = 2;
                fields = track.replaceFirst("^;", "").split("=");
                fields = new String[]{fields[0], "", fields.length > 1 ? fields[1] : ""};
                holderName = "";
            }
            cardNumber = fields[0];
            String yymm = fields.length > 2 && fields[2].length() >= 4 ? fields[2].substring(0, 4) : "";
            expiryDate = yymm.length() == 4 ? yymm.substring(2) + yymm.substring(0, 2) : "";
            encryptedTrack = hex(track);
            ksn = String.format(Locale.US, "FFFF9876543210%06X", keyCounter);
            encryptedPin = pin == null ? "" : hex(pin);
            pinKsn = pin == null ? "" : ksn;
        }

        public String getTrack() {
            return track;
        }

        public int getTrackIndex() {
            return trackIndex;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getHolderName() {
            return holderName;
        }

        /** MMYY */
        public String getExpiryDate() {
            return expiryDate;
        }

        public String getEncryptedTrack() {
            return encryptedTrack;
        }

        public String getKsn() {
            return ksn;
        }

        /** "" when no PIN was entered */
        public String getEncryptedPin() {
            return encryptedPin;
        }

        public String getPinKsn() {
            return pinKsn;
        }
    }

    private static final List<CardReaderDevice> openDevices = new ArrayList<>();
    private static int keyCounter = 0;

    private final String name;
    private final Handler handler;
    private Listener listener;
    private boolean swipeEnabled = false;

    private CardReaderDevice(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
    }

    /** Opens the device; the listener hears it connected later, on the caller's looper. */
    public static CardReaderDevice open(String name, Listener listener) {
        CardReaderDevice device = new CardReaderDevice(name, listener);
        openDevices.add(device);
        device.postConnectionChanged(true);
        return device;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void close() {
        if (openDevices.remove(this)) {
            postConnectionChanged(false);
        }
    }

    /** A test presents a card (track 1 "%B...^...^YYMM...?" or track 2 ";...=YYMM...?"). */
    public static void swipe(String track) {
        swipe(track, null);
    }

    /** A card swiped and a PIN entered on the pad. */
    public static void swipe(String track, String pin) {
        for (final CardReaderDevice device : new ArrayList<>(openDevices)) {
            if (device.swipeEnabled) {
                final Swipe swipe = new Swipe(track, pin, ++keyCounter);
                device.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (device.listener != null) {
                            device.listener.onSwipe(swipe);
                        }
                    }
                });
            }
        }
    }

    private void postConnectionChanged(final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionChanged(connected);
                }
            }
        });
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format(Locale.US, "%02X", (int) c));
        }
        return hex.toString();
    }
}
