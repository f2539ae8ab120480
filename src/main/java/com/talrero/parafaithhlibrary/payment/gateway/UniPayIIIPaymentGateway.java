package com.talrero.parafaithhlibrary.payment.gateway;

import android.content.Context;
import android.os.Bundle;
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
import com.talrero.parafaithhlibrary.payment.PaymentParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Sale through the Express SDK with this object as listener. One listener receives both sale and
 * reversal callbacks. If no callback arrives within 65 seconds, a reversal is sent.
 */
public class UniPayIIIPaymentGateway extends PaymentGateway implements Express.Listener {

    private Context context ;
    private String credentialsAccountId ;
    private String credentialsAccountToken ;
    private String credentialsAcceptorId ;
    private String applicationId ;
    private String applicationName="Talrero Tablet";
    private String applicationVersion;
    private String terminalId ;
    private String deviceSerialNumber;
    private String referenceNumber;
    private String invoiceNumber;
    private String rawCardData;
    private String loginID;
    private String elementExpressURL;
    private int reversalAttemptCount=0;
    private BigDecimal grandTotal=null;
    private int timeOutCount;
    private Handler autoReversalTimer = null;
    /**
     * Constructor of the class to initialise the local variables.
     * @param context
     * @param statusUpdater
     * @param credentialsAccountId
     * @param credentialsAccountToken
     * @param credentialsAcceptorId
     * @param applicationId
     * @param terminalId
     * @param elementExpressURL
     */
    public UniPayIIIPaymentGateway(Context context, Handler statusUpdater, String credentialsAccountId, String credentialsAccountToken,
                                   String credentialsAcceptorId, String applicationId, String terminalId,String elementExpressURL)
    {
        this.context=context;
        this.statusUpdater=statusUpdater;
        this.credentialsAccountId=credentialsAccountId;
        this.credentialsAccountToken=credentialsAccountToken;
        this.credentialsAcceptorId=credentialsAcceptorId;
        this.applicationId=applicationId;
        this.terminalId=terminalId;
        this.elementExpressURL = elementExpressURL;
    }

    /**
     * Same formatting as the string version, but returned as a BigDecimal with two decimals, so
     * "12.5" becomes 12.50. It is never null, so the grandTotal check in doTransaction always
     * passes.
     */
    public BigDecimal getFormattedAmount(String total) {
        DecimalFormat formatter = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));
        return new BigDecimal(formatter.format(Double.parseDouble(total)));
    }


    /**
     * doTransaction method is used to perform sale on the credit card.
     * before processing it validates if the invoice number, amount, login id and application version are filled.
     */
    @Override
    public void doTransaction(PaymentParams params) {
        if(params!=null) {
            // doTimeoutReversal builds its request from these fields, so they must still hold this
            // sale's values when a reversal fires.
            invoiceNumber = "";
            grandTotal = null;
            loginID = "";
            applicationVersion = "";
            reversalAttemptCount = 0;
            invoiceNumber = params.getInvoiceNumber();
            grandTotal = getFormattedAmount(params.getTrxAmount());
            loginID = params.getLoginId();
            applicationVersion = params.getApplicationVersion();
            rawCardData = params.getPaymentCardDetails().getEncryptedTrack();

            // A null invoice, login ID or version throws NullPointerException here.
            if (invoiceNumber.compareTo("") != 0 && grandTotal != null && loginID.compareTo("") != 0 && applicationVersion.compareTo("") != 0) {
                sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.transactionSaveCaption), context.getResources().getString(R.string.requestingGatewayMsg)));
                // Create the Credentials object
                Credentials credentials = new Credentials(credentialsAccountId, credentialsAccountToken, credentialsAcceptorId, null);

                // Create the Application object
                Application application = new Application(applicationId, applicationName, applicationVersion);

                // Create the CreditCardSaleMessage object
                final CreditCardSaleMessage request = new CreditCardSaleMessage(credentials, application);

                // Transaction specific data
                Transaction transaction = new Transaction();
                transaction.setTransactionAmount(grandTotal);
                transaction.setMarketCode(Transaction.MarketCode.Retail);
                transaction.setClerkNumber(loginID);
                // Stored in a field so that a reversal uses the same reference and ticket number
                // as the sale.
                referenceNumber = invoiceNumber;
                transaction.setReferenceNumber(referenceNumber);
                transaction.setTicketNumber(referenceNumber);
                transaction.setPartialApprovedFlag(Express.BooleanType.True);
                transaction.setDuplicateCheckDisableFlag(Express.BooleanType.True);
                transaction.setDuplicateOverrideFlag(Express.BooleanType.False);

                request.setTransaction(transaction);

                // Create the Terminal object, setting it with terminal specific data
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

                // Create the Card object and set it with the encrypted track data
                Card card = new Card();
                terminal.setCardInputCode(Terminal.CardInputCode.MagstripeRead);
                card.setMagneprintData(rawCardData);
                card.setEncryptedFormat(null);

                request.setTerminal(terminal);
                request.setCard(card);

                // Create the Express gateway and submit the request for a CreditCardSaleMessage.
                Express express = new Express();
                express.setRequestMessage(request);
                // A URL containing "certtransaction" selects test certification. Any other URL
                // selects production.
                if(elementExpressURL.contains("certtransaction"))
                {
                    express.setTestCertification(true);
                }
                else
                {
                    express.setTestCertification(false);
                }
                // This object receives the outcome through onCompleted or onError.
                express.sendRequest(10000, true, this);
                // new Handler() binds to the calling thread's Looper. doTransaction must therefore
                // run on a thread that has one, such as the main thread, or a RuntimeException is
                // thrown.
                startReversalTimer();
            }
        }
    }

    /**
     * method used to initiate reversal timer, if for some reason callback is not returned to the app.
     */
    private void startReversalTimer() {
        // Only the latest handler is tracked, so a timer still pending from an earlier unanswered
        // sale is cancelled first; it would otherwise fire later with this sale's data.
        stopReversalTimer();
        autoReversalTimer = new Handler();
        Runnable autoReversalRunnable = new Runnable() {
            @Override
            public void run() {
                reverseTransaction();//This will be called on reversal.
            }
        };
        autoReversalTimer.postDelayed(autoReversalRunnable, 65000); // 65 seconds
    }

    /**
     * method to stop the reversal timer when the callback is returned.
     */
    private void stopReversalTimer() {
        if(autoReversalTimer != null) {
            // A null token removes every callback and message posted to this handler.
            autoReversalTimer.removeCallbacksAndMessages(null);
            autoReversalTimer = null;
        }
    }

    /**
     * method will be called on reversal.
     * @param cardPaymentDetails
     */
    @Override
    public void doTimeoutReversal(PaymentParams cardPaymentDetails) {
        // Create the Credentials object
        Credentials credentials = new Credentials(credentialsAccountId, credentialsAccountToken, credentialsAcceptorId, null);

        // Create the Application object
        Application application = new Application(applicationId, applicationName, applicationVersion);

        // Create the CreditCardReversalMessage object
        final CreditCardReversalMessage request = new CreditCardReversalMessage(credentials, application);
        // Transaction Level Data
        Transaction transaction = new Transaction();
        // The parameter is ignored, and everything comes from the fields set by the last
        // doTransaction. No timer is started here, so a reversal that gets no callback is not
        // retried.
        transaction.setReversalType(Transaction.ReversalType.System);
        transaction.setClerkNumber(loginID);
        transaction.setTransactionAmount(grandTotal);
        transaction.setMarketCode(Transaction.MarketCode.Retail);
        transaction.setReferenceNumber(referenceNumber);
        transaction.setTicketNumber(referenceNumber);

        request.setTransaction(transaction);

        // Create the Terminal object, setting it with terminal specific data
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

        // Create the Card object and set it with the encrypted track data
        Card card = new Card();
        terminal.setCardInputCode(Terminal.CardInputCode.MagstripeRead);
        card.setMagneprintData(rawCardData);
        card.setEncryptedFormat(null);

        request.setTerminal(terminal);
        request.setCard(card);

        // Create the Express gateway and submit the request for a CreditCardReversalMessage.
        Express express = new Express();
        express.setRequestMessage(request);
        if(elementExpressURL.contains("certtransaction"))
        {
            express.setTestCertification(true);
        }
        else
        {
            express.setTestCertification(false);
        }
        express.sendRequest(10000, true, this);
        // Counted after sending. doTransaction resets the count for each sale.
        reversalAttemptCount++;
    }

    /**
     * method will be used for voiding the current transcation.
     * @param cardPaymentDetails
     */
    @Override
    public void doVoid(PaymentParams cardPaymentDetails) {

    }

    /**
     * This method is used for reversing the transcation.
     * it will check the number of attempts, if less than 3, it will try reversing else it will ask for manual
     * reversal.
     */
    private void reverseTransaction() {
        // At most three reversals are sent for a sale, at counts 0, 1 and 2. Later triggers only
        // show the failure alert.
        if(reversalAttemptCount<3) {
            sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.paymentGatewayCommErrorCaption),context.getResources().getString(R.string.reversalInProgressMsg)));
            doTimeoutReversal(null);
        } else {
            sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.paymentGatewayReversalFailedCaption),String.format(context.getResources().getString(R.string.paymentGatewayReversalFailedMessage), referenceNumber)));
        }
    }


    @Override
    public void onCompleted(Express.ExpressCompletedEvent expressCompletedEvent) {
        // Runs on every completion, including reversal responses.
        stopReversalTimer();//Stop the Timer to clear all the message.

        // Responses without a transaction ID get the generic error alert. Past this point sale and
        // reversal responses are handled.
        if (expressCompletedEvent.getResponse().getTransaction() != null && expressCompletedEvent.getResponse().getTransaction().getTransactionID()!= null){
            if(expressCompletedEvent.getType() == CreditCardSaleResponseMessage.class) {
                // Read in the Response Code
                Response.Code expressResponseCode = expressCompletedEvent.getResponse().getExpressResponseCode();
                // A raw code of 1009 is treated like a communication or host error and triggers
                // reversal under the same three-attempt limit.
                if (expressResponseCode == Response.Code.CommunicationError || expressResponseCode == Response.Code.HostError || expressResponseCode.getValue() == 1009) {//Scenario where server error is returned.
                    reverseTransaction();
                } else if (expressResponseCode == Response.Code.Decline) {
                    sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.transactionDeclinedByGatewayCaption),""+expressCompletedEvent.getResponse().getExpressResponseMessage()));
                } else if (expressResponseCode == Response.Code.Approved) {
                    // Extract the transaction identifiers
                    String transactionId = expressCompletedEvent.getResponse().getTransaction().getTransactionID();
                    // This local shadows the field, so the stored reference used for reversal is
                    // not changed.
                    String referenceNumber = expressCompletedEvent.getResponse().getTransaction().getReferenceNumber();

                    // Extract the approval number and card type
                    String approvalNumber = expressCompletedEvent.getResponse().getTransaction().getApprovalNumber();
                    String cardType = expressCompletedEvent.getResponse().getCard().getCardLogo();
                    Bundle gatewayResponseData = new Bundle();
                    // The "invoiceNumber" key carries the gateway transaction ID. Unlike
                    // sendPaymentDetails, this posts a plain bundle with these keys and no
                    // PaymentDetails object.
                    gatewayResponseData.putString("invoiceNumber", transactionId);
                    gatewayResponseData.putString("refNumber", referenceNumber);
                    gatewayResponseData.putString("transactionStatus", expressResponseCode.toString());
                    gatewayResponseData.putString("approvalNumber", approvalNumber);
                    gatewayResponseData.putString("creditCardType", cardType);
                    sendMessage(PAYMENT_TRANSACTION_SUCCESSFUL,gatewayResponseData);
                } else {
                    sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.transactionErrorFromGatewayCaption),"Response Message : "+ expressCompletedEvent.getResponse().getExpressResponseMessage()+"\n"+"Response Code : "+expressCompletedEvent.getResponse().getExpressResponseCode()));
                }
            } else if (expressCompletedEvent.getType() == CreditCardReversalResponseMessage.class) {
                // A reversal that is not approved is sent again, within the same limit of 3.
                if (expressCompletedEvent.getResponse().getExpressResponseCode() == Response.Code.Approved) {
                    sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.reversalSuccessCaption),context.getResources().getString(R.string.reversalSuccessMsg)));
                } else {
                    reverseTransaction();
                }
            }
        }else
        {
            sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.transactionErrorFromGatewayCaption),"Response Message : "+ expressCompletedEvent.getResponse().getExpressResponseMessage()+"\n"+"Response Code : "+expressCompletedEvent.getResponse().getExpressResponseCode()));
        }
    }

    @Override
    public void onError(Express.ExpressErrorEvent expressErrorEvent) {

        stopReversalTimer();//Stop the Timer to clear all the message.

        // When ExpressErrorEvent is returned, check if it needs reversal. If so, then fire the reversal request
        if (expressErrorEvent.getError() == Express.ErrorCode.NeedsReversal) {
            reverseTransaction();
        } else if (expressErrorEvent.getError() == Express.ErrorCode.Reversed) {
            sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.reversalSuccessCaption),context.getResources().getString(R.string.reversalSuccessMsg)));
        } else {
            sendMessage(SHOW_ALERT,getAlertBundle(context.getResources().getString(R.string.pGatewayTransactionError),"ExpressErrorEvent : " + expressErrorEvent.getDescription()));
        }
    }


}
