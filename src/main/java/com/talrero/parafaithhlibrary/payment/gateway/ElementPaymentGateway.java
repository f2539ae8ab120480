/*
 * Sends card sale requests to the Element Express service, handles their asynchronous replies and
 * sends reversals when a sale's outcome is unknown. doTransaction stores the sale's fields in
 * instance fields, sends the sale, then starts a 65-second timer. Either onCompleted or onError
 * stops that timer and then reports an approval through sendPaymentDetails, shows an alert through
 * the inherited status handler, or calls reverseTransaction. Reversals are rebuilt from the fields
 * of the most recent sale, so a new sale overwrites what any later reversal sends.
 * reversalAttemptCount allows at most three reversals per sale.
 */
package com.talrero.parafaithhlibrary.payment.gateway;

import android.content.Context;
import android.os.Handler;

import com.elementps.TransForm.Mobile.SDK.Express.Application;
import com.elementps.TransForm.Mobile.SDK.Express.Card;
import com.elementps.TransForm.Mobile.SDK.Express.Credentials;
import com.elementps.TransForm.Mobile.SDK.Express.CreditCardReversalMessage;
import com.elementps.TransForm.Mobile.SDK.Express.CreditCardReversalResponseMessage;
import com.elementps.TransForm.Mobile.SDK.Express.CreditCardSaleMessage;
import com.elementps.TransForm.Mobile.SDK.Express.CreditCardSaleResponseMessage;
import com.elementps.TransForm.Mobile.SDK.Express.Express;
import com.elementps.TransForm.Mobile.SDK.Express.Response;
import com.elementps.TransForm.Mobile.SDK.Express.Terminal;
import com.elementps.TransForm.Mobile.SDK.Express.Transaction;
import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.payment.PaymentDetails;
import com.talrero.parafaithhlibrary.payment.PaymentParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ElementPaymentGateway extends PaymentGateway implements Express.Listener {

    /**
     * Used only to read string resources for alerts.
     */
    private Context context;

    /**
     * These three values and applicationId and terminalId are placed unchanged into every sale and
     * reversal request.
     */
    private String credentialsAccountId;
    private String credentialsAccountToken;
    private String credentialsAcceptorId;
    private String applicationId;
    private String terminalId;

    /**
     * Reset by each sale, so the limit of 3 in reverseTransaction covers the reversals of one sale.
     */
    private int reversalAttemptCount = 0;

    private String deviceSerialNumber = null;

    // elementExpressURL passed in constructor is only used to identify whether the certification environment is used
    private String elementExpressURL;

    /**
     * Sent with applicationId and the per-sale applicationVersion in each Application object.
     */
    private String applicationName = "Talrero Tablet";

    /**
     * The fields from here to grandTotal are written by doTransaction and read again by
     * doTimeoutReversal and onCompleted.
     */
    private String invoiceNumber;
    private String loginID;
    private String applicationVersion;
    private String referenceNumber;
    private String rawCardData;

    /**
     * Holds the sale amount with two decimals, as produced by getFormattedAmount.
     */
    private BigDecimal grandTotal = null;

    /**
     * Non-null only while a reversal timeout is pending; stopReversalTimer sets it back to null.
     */
    private Handler autoReversalTimer = null;

    // Format of the transaction date and time strings
    public static final String transactionDateFormat = "yyyyMMddHHmmss";

    /**
     * The constructor only stores values; no request is sent until doTransaction is called.
     */
    public ElementPaymentGateway(Context context, Handler statusUpdater, String credentialsAccountId, String credentialsAccountToken
            , String credentialsAcceptorId, String applicationId, String terminalId, String elementExpressURL) {

        this.context = context;
        this.statusUpdater = statusUpdater;

        this.credentialsAccountId = credentialsAccountId;
        this.credentialsAccountToken = credentialsAccountToken;
        this.credentialsAcceptorId = credentialsAcceptorId;
        this.applicationId = applicationId;
        this.terminalId = terminalId;

        this.elementExpressURL = elementExpressURL;
    }

    // start of transaction

    @Override
    public void doTransaction(PaymentParams paymentParams) {
        // A null params object does nothing: there is no alert, no request and no timer.
        if (paymentParams != null) {
            // Clearing the fields first means a sale that returns early never keeps values from
            // the previous sale.
            invoiceNumber = "";
            grandTotal = null;
            loginID = "";
            applicationVersion = "";
            rawCardData = "";
            reversalAttemptCount = 0;

            invoiceNumber = paymentParams.getInvoiceNumber();
            // Double.parseDouble inside getFormattedAmount throws for a null or non-numeric amount
            // such as "abc", so the exception leaves this method before any alert is shown.
            grandTotal = getFormattedAmount(paymentParams.getTrxAmount());
            loginID = paymentParams.getLoginId();
            applicationVersion = paymentParams.getApplicationVersion();
            rawCardData = paymentParams.getPaymentCardDetails().getEncryptedTrack();

            // If any required value is empty, the method returns without an alert, a request or a
            // timer.
            if (invoiceNumber.compareTo("") == 0 || grandTotal == null || loginID.compareTo("") == 0
                    || applicationVersion.compareTo("") == 0 || rawCardData.compareTo("") == 0) {
                return;
            }

            // The waiting alert is sent before the request is built, so the user sees it while the
            // call is in flight.
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.transactionSaveCaption),
                    context.getResources().getString(R.string.requestingGatewayMsg)));

            Credentials credentials = new Credentials(credentialsAccountId, credentialsAccountToken, credentialsAcceptorId, null);

            Application application = new Application(applicationId, applicationName, applicationVersion);

            CreditCardSaleMessage creditCardSaleMessage = new CreditCardSaleMessage(credentials, application);

            Transaction transaction = new Transaction();
            transaction.setTransactionAmount(grandTotal);
            transaction.setMarketCode(Transaction.MarketCode.Retail);
            transaction.setClerkNumber(loginID);
            // Kept in a field so that reversals and the reversal-failure message use the same
            // reference as the sale.
            referenceNumber = invoiceNumber;                                 // Should be set to the OrderID
            transaction.setReferenceNumber(referenceNumber);
            transaction.setTicketNumber(referenceNumber);
            // With partial approval allowed, the approved amount reported in onCompleted can be
            // less than grandTotal.
            transaction.setPartialApprovedFlag(Express.BooleanType.True);
            transaction.setDuplicateCheckDisableFlag(Express.BooleanType.True);    // Set to True to disable duplicate checking logic
            transaction.setDuplicateOverrideFlag(Express.BooleanType.False); // Set to False to indicate no override is needed
            creditCardSaleMessage.setTransaction(transaction);

            // Terminal Information
            Terminal terminal = new Terminal();
            terminal.setTerminalID(terminalId);
            terminal.setCardPresentCode(Terminal.CardPresentCode.Present);
            terminal.setCardholderPresentCode(Terminal.CardHolderPresentCode.Present);
            terminal.setCVVPresenceCode(Terminal.CVVPresenceCode.Default);
            terminal.setTerminalCapabilityCode(Terminal.CapabilityCode.MagstripeReader);
            terminal.setTerminalEnvironmentCode(Terminal.EnvironmentCode.LocalAttended);
            terminal.setTerminalType(Terminal.Type.PointOfSale);
            terminal.setMotoECICode(Terminal.MotoECICode.NotUsed);
            terminal.setTerminalSerialNumber(deviceSerialNumber);

            Card card = new Card();
            // The input code is set on the terminal, not on the card; the card itself carries only
            // the raw track data.
            terminal.setCardInputCode(Terminal.CardInputCode.MagstripeRead);
            card.setMagneprintData(rawCardData);
            card.setEncryptedFormat(null);

            creditCardSaleMessage.setTerminal(terminal);
            creditCardSaleMessage.setCard(card);

            // Express Transaction Request Message Object
            Express request = new Express();
            request.setRequestMessage(creditCardSaleMessage);

            // Setup Request for Certification testing
            if (elementExpressURL.contains("certtransaction")) {
                request.setTestCertification(true);
            } else {
                request.setTestCertification(false);
            }

            // Passing this as the listener makes the result arrive later through onCompleted or
            // onError.
            request.sendRequest(10000, true, this);

            // Start reversal timer task
            startReversalTimer();
        }
    }

    /*
        Starts the reversal timer task which runs once after 65 secs
        Since all calls to gateway are asynchronous and also even call to sendMessage that is used to show messages to user is asynchronous
        we always run this timer and stop it when we get either success or error message from the gateway
     */

    private void startReversalTimer() {
        // A timer still pending from an earlier unanswered sale is cancelled, so it cannot fire
        // later with this sale's data.
        stopReversalTimer();
        // new Handler() binds to the calling thread's Looper, so doTransaction must run on a
        // thread that has one, such as the main thread.
        autoReversalTimer = new Handler();
        final Runnable autoReversalRunnable = new Runnable() {
            @Override
            public void run() {
                reverseTransaction();
            }
        };
        // 65000 ms is 65 seconds. If no reply has stopped the timer by then, reverseTransaction
        // runs once.
        autoReversalTimer.postDelayed(autoReversalRunnable, 65000);
    }

    private void stopReversalTimer() {
        if (autoReversalTimer != null) {
            // Passing null removes every pending callback and message on this handler, not only
            // the reversal runnable.
            autoReversalTimer.removeCallbacksAndMessages(null);
            autoReversalTimer = null;
        }
    }

    // ElementPaymentGateway Reversal
    @Override
    public void doTimeoutReversal(PaymentParams cardPaymentDetails) {
        // Every value here comes from the fields stored by the last doTransaction, so a reversal
        // must follow a sale that got past the empty-field check.
        Credentials credentials = new Credentials(credentialsAccountId, credentialsAccountToken, credentialsAcceptorId, null);

        Application application = new Application(applicationId, applicationName, applicationVersion);

        CreditCardReversalMessage creditCardReversalMessage = new CreditCardReversalMessage(credentials, application);

        // Transaction Object
        Transaction transaction = new Transaction();
        // System is the reversal type used for a timeout or failure reversal, as opposed to one
        // the user asks for.
        transaction.setReversalType(Transaction.ReversalType.System);
        transaction.setClerkNumber(loginID);
        transaction.setTransactionAmount(grandTotal);
        transaction.setMarketCode(Transaction.MarketCode.Retail);
        transaction.setReferenceNumber(referenceNumber);
        transaction.setTicketNumber(referenceNumber);
        creditCardReversalMessage.setTransaction(transaction);

        // Terminal Information
        Terminal terminal = new Terminal();
        terminal.setTerminalID(terminalId);
        terminal.setCardPresentCode(Terminal.CardPresentCode.Present);
        terminal.setCardholderPresentCode(Terminal.CardHolderPresentCode.Present);
        terminal.setCVVPresenceCode(Terminal.CVVPresenceCode.Default);
        terminal.setTerminalCapabilityCode(Terminal.CapabilityCode.MagstripeReader);
        terminal.setTerminalEnvironmentCode(Terminal.EnvironmentCode.LocalAttended);
        terminal.setTerminalType(Terminal.Type.PointOfSale);
        terminal.setMotoECICode(Terminal.MotoECICode.NotUsed);
        terminal.setTerminalSerialNumber(deviceSerialNumber);

        Card card = new Card();
        terminal.setCardInputCode(Terminal.CardInputCode.MagstripeRead);
        card.setMagneprintData(rawCardData);
        card.setEncryptedFormat(null);

        creditCardReversalMessage.setTerminal(terminal);
        creditCardReversalMessage.setCard(card);

        Express request = new Express();
        request.setRequestMessage(creditCardReversalMessage);

        // Setup Request for Certification testing
        if (elementExpressURL.contains("certtransaction")) {
            request.setTestCertification(true);
        } else {
            request.setTestCertification(false);
        }
        // Sending a reversal does not start the timer again, so only a listener callback can lead
        // to the next attempt.
        request.sendRequest(10000, true, this);
        // The count rises after each send. For example, the timer sends attempt one and the count
        // becomes 1; a declined reply sends attempt two and the count becomes 2; another decline
        // sends attempt three and the count becomes 3; a further decline shows the failure alert.
        reversalAttemptCount++;
    }

    @Override
    public void doVoid(PaymentParams paymentParams) {

    }

    // Sends reversal until reversalAttemptCount reaches predefined limit
    private void reverseTransaction() {
        // The limit of 3 counts reversals that were actually sent, not sale attempts.
        if (reversalAttemptCount < 3) {
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.paymentGatewayCommErrorCaption),
                    context.getResources().getString(R.string.reversalInProgressMsg)));
            // Initiate an authorization reversal...
            doTimeoutReversal(null);
        } else {
            // The stored sale reference is put into the failure text so that the transaction can
            // be traced by hand.
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.paymentGatewayReversalFailedCaption),
                    String.format(context.getResources().getString(R.string.paymentGatewayReversalFailedMessage), referenceNumber)));
        }
    }

    // Listener for ElementPaymentGateway -   onCompleted and onError overrides
    @Override
    public void onCompleted(Express.ExpressCompletedEvent expressCompletedEvent) {

        boolean saleApproved;

        // Stopping the timer first keeps it from also starting a reversal while this reply is
        // handled.
        stopReversalTimer();

        // A reply with no transaction or no transaction ID goes to the generic error alert at the
        // bottom, whatever its type, and no reversal is attempted.
        if (expressCompletedEvent.getResponse().getTransaction() != null
                && expressCompletedEvent.getResponse().getTransaction().getTransactionID() != null) {

            // Credit Card Sale and Reversal Responses are handled
            if (expressCompletedEvent.getType() == CreditCardSaleResponseMessage.class) {

                Response.Code expressResponseCode = expressCompletedEvent.getResponse().getExpressResponseCode();

                saleApproved = false;

                // Communication errors, host errors and the response code whose value is 1009 are
                // treated as an unknown outcome, so the sale is reversed instead of reported.
                if (expressResponseCode == Response.Code.CommunicationError
                        || expressResponseCode == Response.Code.HostError
                        || expressResponseCode.getValue() == 1009) {

                    // perform reversal if any of the condition satisfy
                    reverseTransaction();

                } else if (expressResponseCode == Response.Code.Decline) {

                    sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.transactionDeclinedByGatewayCaption),
                            "" + expressCompletedEvent.getResponse().getExpressResponseMessage()));

                } else if (expressResponseCode == Response.Code.Approved) {

                    // Only an approval reaches sendPaymentDetails; every other branch ends in an
                    // alert or a reversal.
                    saleApproved = true;

                } else {

                    sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.transactionErrorFromGatewayCaption),
                            "Response Message : " + expressCompletedEvent.getResponse().getExpressResponseMessage()
                            + "\nResponse Code : "
                            + expressCompletedEvent.getResponse().getExpressResponseCode()));
                }

                if (saleApproved) {
                    String transactionId = expressCompletedEvent.getResponse().getTransaction().getTransactionID();
                    // This local variable hides the field, so the details carry the reference
                    // number that the gateway returned.
                    String referenceNumber = expressCompletedEvent.getResponse().getTransaction().getReferenceNumber();
                    String approvalNumber = expressCompletedEvent.getResponse().getTransaction().getApprovalNumber();
                    String cardType = expressCompletedEvent.getResponse().getCard().getCardLogo();
                    String transactionType = "Sale";
                    String paymentType = "Credit";
                    int captureStatus = PaymentDetails.CAPTURE_STATUS_SWIPED;
                    // The requested total, for example "12.50". The next line holds the amount the
                    // gateway approved, which can be lower because partial approval is allowed.
                    String trxAmount = String.valueOf(grandTotal);
                    String trxAuthAmount = String.valueOf(expressCompletedEvent.getResponse().getTransaction().getApprovedAmount());
                    // The gateway's date and time strings are joined with no separator into one
                    // value.
                    String trxDateTime = expressCompletedEvent.getResponse().getExpressTransactionDate()
                            + expressCompletedEvent.getResponse().getExpressTransactionTime();

                    PaymentDetails cardPaymentDetails = new PaymentDetails(transactionId, referenceNumber, expressResponseCode.toString(), approvalNumber,
                            cardType, transactionType, paymentType, captureStatus, trxAmount, trxAuthAmount, trxDateTime);

                    sendPaymentDetails(cardPaymentDetails);
                }
            } else if (expressCompletedEvent.getType() == CreditCardReversalResponseMessage.class) {
                // A reversal that is not approved is sent again, within the same limit of 3.
                if (expressCompletedEvent.getResponse().getExpressResponseCode() == Response.Code.Approved) {
                    sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.reversalSuccessCaption),
                            context.getResources().getString(R.string.reversalSuccessMsg)));
                } else {
                    reverseTransaction();
                }
            }
        } else {
            // Any reply without transaction data lands here, including a reply to a reversal.
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.transactionErrorFromGatewayCaption),
                    "Response Message : " + expressCompletedEvent.getResponse().getExpressResponseMessage()
                    + "\nResponse Code : "
                    + expressCompletedEvent.getResponse().getExpressResponseCode()));
        }
    }

    @Override
    public void onError(Express.ExpressErrorEvent expressErrorEvent) {
        // The timer is stopped for every error, so only a NeedsReversal error leads to a further
        // reversal.
        stopReversalTimer();
        if (expressErrorEvent.getError() == Express.ErrorCode.NeedsReversal) {

            // Perform reversal transaction using the same card data
            reverseTransaction();
        } else if (expressErrorEvent.getError() == Express.ErrorCode.Reversed) {
            // A Reversed error means the service already reversed the sale, so only a success
            // alert is shown.
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.reversalSuccessCaption),
                    context.getResources().getString(R.string.reversalSuccessMsg)));
        } else {
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.pGatewayTransactionError),
                    "ExpressErrorEvent : " + expressErrorEvent.getDescription()));
        }
    }

    // Utilities...
    public static Date convertToDate(String transactionDateTime) throws ParseException {
        // A new formatter is made on each call, using the device's default locale and time zone;
        // text that does not match transactionDateFormat throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat(transactionDateFormat);
        return sdf.parse(transactionDateTime);
    }


    /**
     * Rounds the amount to two decimals before turning it into a BigDecimal: "12.5" becomes 12.50,
     * and "7" becomes 7.00.
     */
    public BigDecimal getFormattedAmount(String amount) {
        // Locale.US fixes the decimal separator as '.'. A locale that uses ',' would give "12,50",
        // which the BigDecimal constructor rejects.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String formattedAmount = decimalFormat.format(Double.parseDouble(amount));
        return new BigDecimal(formattedAmount);
    }

}
