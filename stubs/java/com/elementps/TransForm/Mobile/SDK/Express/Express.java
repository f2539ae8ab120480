// Stand-in for the Element Express SDK (no registry serves it) and the processor behind it. A sale
// is declined unless a test calls answerSalesWith first; a reversal is acknowledged
// (ErrorCode.Reversed) unless a test calls declineReversals(true). The listener is called back
// later on the sender's looper.
package com.elementps.TransForm.Mobile.SDK.Express;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Express {

    public enum BooleanType { True, False }

    public enum ErrorCode { NeedsReversal, Reversed }

    /**
     * Stand-in only: how the processor answers the sales sent after answerSalesWith.
     * NoReply sends nothing back (a lost reply).
     */
    public enum SaleAnswer { Decline, Approve, CommunicationError, NeedsReversal, NoReply }

    public interface Listener {
        void onCompleted(ExpressCompletedEvent expressCompletedEvent);

        void onError(ExpressErrorEvent expressErrorEvent);
    }

    public static class ExpressCompletedEvent {
        private final Response response;
        private final Class<?> type;

        ExpressCompletedEvent(Response response, Class<?> type) {
            this.response = response;
            this.type = type;
        }

        public Response getResponse() {
            return response;
        }

        public Class<?> getType() {
            return type;
        }
    }

    public static class ExpressErrorEvent {
        private final ErrorCode error;
        private final String description;

        ExpressErrorEvent(ErrorCode error, String description) {
            this.error = error;
            this.description = description;
        }

        public ErrorCode getError() {
            return error;
        }

        public String getDescription() {
            return description;
        }
    }

    private static SaleAnswer saleAnswer = SaleAnswer.Decline;
    private static boolean declineReversals = false;
    private static int lastTransactionID = 1000;

    private ExpressRequestMessage requestMessage;
    private boolean testCertification;

    public static void answerSalesWith(SaleAnswer answer) {
        saleAnswer = answer;
    }

    /** Stand-in only: the reversals sent after this are answered with a declined reversal response. */
    public static void declineReversals(boolean decline) {
        declineReversals = decline;
    }

    public void setRequestMessage(ExpressRequestMessage requestMessage) {
        this.requestMessage = requestMessage;
    }

    public void setTestCertification(boolean testCertification) {
        this.testCertification = testCertification;
    }

    public void sendRequest(int timeoutMillis, boolean retry, final Listener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Runnable callback;
        if (requestMessage instanceof CreditCardReversalMessage && declineReversals) {
            final ExpressCompletedEvent declined = new ExpressCompletedEvent(answer(), CreditCardReversalResponseMessage.class);
            callback = () -> listener.onCompleted(declined);
        } else if (requestMessage instanceof CreditCardReversalMessage) {
            final ExpressErrorEvent reversed = new ExpressErrorEvent(ErrorCode.Reversed,
                    "Transaction " + requestMessage.getTransaction().getReferenceNumber() + " reversed");
            callback = () -> listener.onError(reversed);
        } else if (saleAnswer == SaleAnswer.NoReply) {
            return;
        } else if (saleAnswer == SaleAnswer.NeedsReversal) {
            final ExpressErrorEvent needsReversal = new ExpressErrorEvent(ErrorCode.NeedsReversal,
                    "No reply from host within " + timeoutMillis + " ms");
            callback = () -> listener.onError(needsReversal);
        } else {
            final ExpressCompletedEvent completed = new ExpressCompletedEvent(answer(), CreditCardSaleResponseMessage.class);
            callback = () -> listener.onCompleted(completed);
        }
        new Handler(looper).post(callback);
    }

    private Response answer() {
        Transaction request = requestMessage.getTransaction();
        Transaction transaction = new Transaction();
        transaction.setTransactionID(String.valueOf(++lastTransactionID));
        transaction.setReferenceNumber(request.getReferenceNumber());
        Card card = new Card();
        Response.Code code;
        String message;
        if (requestMessage instanceof CreditCardReversalMessage) {
            code = Response.Code.Decline;
            message = "Reversal declined";
        } else if (saleAnswer == SaleAnswer.Approve) {
            code = Response.Code.Approved;
            message = "Approved";
            transaction.setApprovalNumber(String.format(Locale.US, "%06d", lastTransactionID % 1000000));
            transaction.setApprovedAmount(request.getTransactionAmount());
            card.setCardLogo(cardLogo(requestMessage.getCard().getMagneprintData()));
        } else if (saleAnswer == SaleAnswer.CommunicationError) {
            code = Response.Code.CommunicationError;
            message = "Communication error";
        } else {
            code = Response.Code.Decline;
            message = "Declined";
        }
        Date now = new Date();
        return new Response(code, message, transaction, card,
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(now), new SimpleDateFormat("HHmmss", Locale.US).format(now));
    }

    /**
     * The card data is the reader's hex-encoded track; the brand follows the first digit of the
     * account number on it.
     */
    private static String cardLogo(String magneprintData) {
        String track = "";
        try {
            StringBuilder decoded = new StringBuilder();
            for (int i = 0; i + 1 < magneprintData.length(); i += 2) {
                decoded.append((char) Integer.parseInt(magneprintData.substring(i, i + 2), 16));
            }
            track = decoded.toString().replaceFirst("^[^0-9]*", "");
        } catch (NumberFormatException e) {
            // not readable card data
        }
        if (track.startsWith("4")) {
            return "Visa";
        } else if (track.startsWith("5")) {
            return "Mastercard";
        } else if (track.startsWith("34") || track.startsWith("37")) {
            return "Amex";
        } else if (track.startsWith("6")) {
            return "Discover";
        }
        return "Other";
    }
}
