/*
 * Runs a card sale against a SOAP payment service. doTransaction builds a nested map from the
 * swiped card's encrypted track data, the invoice number, the lane and the amount, converts it to
 * XML and hands it with the stored password to a background task. The task makes the web-service
 * call off the UI thread. onPostExecute then passes the raw response to handlePaymentResponse on
 * the UI thread. Every outcome reaches the caller only through the Handler given to the
 * constructor, as an alert Bundle or a success message.
 */
package com.talrero.parafaithhlibrary.payment.gateway;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.framework.MercuryServer;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.payment.PaymentDetails;
import com.talrero.parafaithhlibrary.payment.PaymentParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.serialization.SoapObject;

public class MercuryPaymentGateway extends PaymentGateway {
    // Settings slots of the merchant's credentials with the card processor
    public static final int MERCURY_MERCHANT_ID = 146;
    public static final int MERCURY_PASSWORD = 147;

    /**
     * Read once in the constructor and left empty if reading preferences fails; the request is
     * still built and sent with the empty values.
     */
    private String merchantID;
    private String password;
    /**
     * Used for string resources and, cast to Activity, for the network check, so it must be an
     * Activity.
     */
    private Context context ;

    /**
     * Overwritten from the card details on each doTransaction call, before the sale fields are
     * checked.
     */
    private String encryptedKey = "";
    private String encryptedBlock = "";

    /**
     * Filled only by an approved response, so these hold the identifiers of the last approval.
     */
    private String mInvoiceNumber = "";
    private String mRefNumber = "";


    public MercuryPaymentGateway(Context context, Handler statusUpdater)
    {
        try {
            PreferencesHandler preferencesHandler = new PreferencesHandler(context);
            this.merchantID = preferencesHandler.getSharedPreferenceValue(MERCURY_MERCHANT_ID);
            this.password = preferencesHandler.getSharedPreferenceValue(MERCURY_PASSWORD);
        } catch (PreferencesHandler.SavePreferencesException e) {
            this.merchantID = "";
            this.password = "";
        }
        this.context=context;
        this.statusUpdater=statusUpdater;


    }

    /**
     * Parses as a double and prints exactly two decimals with a US point: "12.5" gives "12.50" and
     * "7" gives "7.00". A string that is not a number throws NumberFormatException, which
     * doTransaction does not catch.
     */
    public String getFormattedAmount(String total) {
        DecimalFormat formatter = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));
        return formatter.format(Double.parseDouble(total));
    }

    @Override
    public void doTransaction(PaymentParams params) {
        // A null params ends the call with no alert and no request.
        if (params != null) {
            String machineID = params.getMachineId();
            String invoiceNumber = params.getInvoiceNumber();
            String grandTotal = getFormattedAmount(params.getTrxAmount()); // Amount formatted with 2 decimal places.
            encryptedKey = params.getPaymentCardDetails().getKeyID();
            encryptedBlock = params.getPaymentCardDetails().getEncryptedTrack();

            // The formatted total is never empty, so only an empty invoice number or machine ID
            // stops the sale here, and silently.
            if (invoiceNumber.compareTo("") != 0 && grandTotal.compareTo("") != 0 && machineID.compareTo("") != 0) {
                // Shown before the request is built; the result arrives later as a second alert or
                // a success message.
                sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.transactionSaveCaption),context.getResources().getString(R.string.requestingGatewayMsg)));
                //Construct the Hashmap and the call the Webservice using Async task.
                Map<String, Object> tStreamWrapper = new HashMap<>();
                // Nested as TStream, then Transaction, then its fields, giving XML such as
                // <TStream><Transaction><InvoiceNo>...</InvoiceNo>...</Transaction></TStream>.
                Map<String, Object> transactionWrapper = new HashMap<>();
                Map<String, Object> transactionDetails = new HashMap<>();
                Map<String, String> accountDetails = new HashMap<>();
                Map<String, String> amountDetails = new HashMap<>();

                transactionDetails.put("MerchantID", merchantID);
                transactionDetails.put("TranType", "Credit");
                transactionDetails.put("TranCode", "Sale");
                transactionDetails.put("InvoiceNo", invoiceNumber);
                // The invoice number doubles as the reference number.
                transactionDetails.put("RefNo", invoiceNumber);
                transactionDetails.put("Memo", "Semnox");
                amountDetails.put("Purchase", grandTotal);
                // Amount and Account are JSONObjects, so they become child elements in the XML.
                transactionDetails.put("Amount", new JSONObject(amountDetails));
                transactionDetails.put("LaneID", machineID);
                transactionDetails.put("Frequency", "OneTime");
                transactionDetails.put("RecordNo", "RecordNumberRequested");
                accountDetails.put("EncryptedFormat", "MagneSafe");
                accountDetails.put("AccountSource", "Swiped");
                accountDetails.put("EncryptedBlock", encryptedBlock);
                accountDetails.put("EncryptedKey", encryptedKey);
                transactionDetails.put("Account", new JSONObject(accountDetails));
                transactionWrapper.put("Transaction", transactionDetails);
                tStreamWrapper.put("TStream", transactionWrapper);


                try {
                    String xmlTransactionString = convertMapToXMLString(tStreamWrapper);
                    MercuryPaymentTask paymentsTask = new MercuryPaymentTask();
                    // Arguments are positional: doInBackground reads the XML at index 0 and the
                    // password at index 1, so the order must match. execute returns at once, and
                    // each sale gets a new task.
                    paymentsTask.execute(xmlTransactionString, password);
                } catch (JSONException e) {
                    // Only a failure to convert the map lands here, and no request is sent.
                    sendMessage(SHOW_ALERT, getAlertBundle("Transaction Details Convertion", "" + e.getMessage()));
                }
            }
        }
    }

    @Override
    public void doTimeoutReversal(PaymentParams cardPaymentDetails) {
        // no implementation for mercury
    }

    @Override
    public void doVoid(PaymentParams cardPaymentDetails) {

    }


    /**
     * Makes the network call in doInBackground and reports in onPostExecute on the UI thread. A
     * null result means failure, and asyncTaskErrorDescription, set in the background, carries the
     * reason.
     */
    private class MercuryPaymentTask extends AsyncTask<String, Integer, String> {
        Bundle asyncTaskErrorDescription = null;

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            String transactionXmlString = params[0];
            String mercuryPassword = params[1];
            // The XML and password travel as two named parameters, tran and pw.
            ArrayList<NameValuePair> creditTransactionParams = new ArrayList<NameValuePair>();
            creditTransactionParams.add(new BasicNameValuePair("tran", transactionXmlString));
            creditTransactionParams.add(new BasicNameValuePair("pw", mercuryPassword));
            try {
                // Any Context that is not an Activity throws ClassCastException here, and the
                // catch below turns that into an alert.
                if (Utilities.isNetworkAvailable((Activity) context)) {
                    SoapObject creditCardTransactionResponseObject = ServerCallHandler.performServerWSCall(new MercuryServer(context, 10000, true, 1), "CreditTransaction", "http://www.mercurypay.com/CreditTransaction", creditTransactionParams);
                    // If the call returns null, toString throws and the catch below handles it,
                    // leaving responseString null.
                    responseString = creditCardTransactionResponseObject.toString();
                } else {
                    asyncTaskErrorDescription = getAlertBundle(context.getResources().getString(R.string.networkUnavailableCaption), context.getResources().getString(R.string.networkUnavailableMsg));
                }
            } catch (Exception e) {
                asyncTaskErrorDescription = getAlertBundle(context.getResources().getString(R.string.exceptionDuringServerCall), "Exception :" + e.getMessage());
            }
            // Null on both failure paths, and each of those also sets asyncTaskErrorDescription.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                if (asyncTaskErrorDescription != null) {
                    sendMessage(SHOW_ALERT, asyncTaskErrorDescription);
                }
            } else {
                // The raw response string goes to handlePaymentResponse for parsing.
                handlePaymentResponse(result);
            }
        }
    }


    /**
     * The map, with its nested maps, becomes a JSONObject, then XML with each key as an element
     * name.
     */
    private String convertMapToXMLString(Map<String, Object> params) throws JSONException {
        // Nested maps are wrapped as JSONObjects. HashMap keeps no order, so the order of elements
        // in the XML is not fixed.
        JSONObject json = new JSONObject(params);
        // With no tag name given, only the keys' elements are written, so the single key TStream
        // becomes the root element.
        return XML.toString(json);
    }//end of convertMapToXMLString()


    /**
     * Expects RStream, then CmdResponse, then CmdStatus. Only the exact, case-sensitive "Approved"
     * counts as success. If RStream, CmdResponse or CmdStatus is missing, the JSONException is
     * caught below and reported in an alert.
     */
    private void handlePaymentResponse(String result) {
        try {
            // Parsing back from XML turns each element into a key, so RStream must be the top
            // element of the response.
            JSONObject RStream = XML.toJSONObject(result).getJSONObject("RStream");
            JSONObject CmdResponse = RStream.getJSONObject("CmdResponse");
            String transactionStatus = CmdResponse.getString("CmdStatus");
            if (transactionStatus.compareTo("Approved") == 0) {
                try {
                    JSONObject TranResponse = RStream.getJSONObject("TranResponse");
                    mInvoiceNumber = TranResponse.getString("InvoiceNo");
                    mRefNumber = TranResponse.getString("RefNo");

                    // The status passed on is the literal "Approved"; sendPaymentDetails sends it
                    // as PAYMENT_TRANSACTION_SUCCESSFUL.
                    PaymentDetails cardPaymentDetails = new PaymentDetails(mInvoiceNumber, mRefNumber, transactionStatus);
                    sendPaymentDetails(cardPaymentDetails);
                } catch (Exception ex) {
                    // A missing TranResponse, InvoiceNo or RefNo ends here after approval, so the
                    // caller gets an alert instead of the payment details.
                    sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.TransactionSaveFetchCaption), "" + ex.getMessage()));
                }
            } else {
                // If TextResponse is missing, the JSONException goes to the outer catch.
                sendMessage(SHOW_ALERT, getAlertBundle("Payment Failed", "" + CmdResponse.getString("TextResponse")));
            }
        } catch (JSONException e) {
            sendMessage(SHOW_ALERT, getAlertBundle(context.getResources().getString(R.string.TransactionSaveFetchCaption), "" + e.getMessage()));
        }
    }
}
