/*
 * Holds one payment line of a transaction as a mutable record and exposes fifteen of its fields to
 * ksoap2 SOAP serialization by fixed property index. Every constructor reaches the no-argument
 * constructor first, which sets ids to -1 and strings to empty or "0.0". Other constructors and
 * the add...Details methods then fill in the payment mode, card and gateway fields. Money and
 * rates are stored as strings and parsed to double only when read. getCancelledTrxPayment builds
 * an unsaved reversing payment that points back at this one, and isPaymentSaved treats a paymentId
 * of -1 as not yet stored.
 */
package com.talrero.parafaithhlibrary.payment;

import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;
import com.talrero.parafaithhlibrary.transaction.CCTransactionsPGWDTO;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TrxPayment implements Serializable, KvmSerializable
{
    /**
     * SimpleDateFormat-style pattern with a literal T between date and time, seconds precision and
     * no zone; paymentDate is held as a plain string and nothing here formats or parses it.
     */
    public static final String PAYMENT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Integer ids and flags use -1 as the "not set" value from the default constructor; of these,
     * only paymentId and parentPaymentId are part of the serialized properties.
     */
    private int paymentId, trxId, cardId, cardCreditPlusId, orderId, synchStatus, siteId,
            cCResponseId, parentPaymentId, splitId, masterEntityId;
    /**
     * Amounts and rates are strings so they travel as text in SOAP, and the double getters parse
     * them on each call; any value stored through a setter must therefore stay numeric, or those
     * getters throw NumberFormatException.
     */
    private String amount, creditCardNumber, nameOnCreditCard, creditCardName, creditCardExpiry,
            creditCardAuthorization, cardNumber, cardEntitlementType, reference, guid, memo,
            paymentDate, lastUpdatedUser, macId, tipAmount, tenderedAmount, posMachine,
            currencyCode, currencyRate, tentNumber, invoiceNumber, paymentCardNumber,
            creditCardTransactionStatus, approvalNumber;

    /**
     * Must be non-null before getCancelledTrxPayment is called or the full-record constructor
     * runs, because both dereference it directly.
     */
    private PaymentModeDTO selectedPaymentMode;
    /**
     * Payment-gateway record for card payments; it may stay null, and getCancelledTrxPayment
     * checks for that before copying it.
     */
    private CCTransactionsPGWDTO ccTransactionsPGWDTO;

    /**
     * Establishes the defaults every other constructor builds on; the "0.0" strings keep
     * getAmount, getTenderedAmount, getTipAmount and getCurrencyRate parseable on a fresh object.
     */
    public TrxPayment()
    {
        paymentId = -1;
        trxId = -1;
        selectedPaymentMode = null;
        amount="0.0";
        creditCardNumber = "";
        nameOnCreditCard = "";
        creditCardName = "";
        creditCardExpiry="";
        creditCardAuthorization="";
        cardId = -1;
        cardNumber = "";
        cardEntitlementType = "";
        cardCreditPlusId = -1;
        orderId = -1;
        reference = "";
        guid="";
        synchStatus = -1;
        siteId = -1;
        cCResponseId = -1;
        memo = "";
        paymentDate = "";
        lastUpdatedUser = "";
        parentPaymentId = -1;
        tenderedAmount = "0.0";
        tipAmount = "0.0";
        splitId = -1;
        posMachine = "";
        masterEntityId = -1;
        currencyCode = "";
        currencyRate = "0.0";
        tentNumber = "";
        // Default is the text "-1", not an empty string, unlike the other string fields.
        invoiceNumber = "-1";
        paymentCardNumber = "";
        macId = "";
        creditCardTransactionStatus = "";
        approvalNumber = "";
    }

    /**
     * Card-payment constructor that chains through the four-argument constructor and then overlays
     * card, gateway and reference fields; amount is left at its "0.0" default, and tenderedAmount
     * is turned into text with String.valueOf, so 10 becomes "10.0".
     */
    public TrxPayment(PaymentModeDTO selectedPaymentMode, String cardNumber, String lastUpdatedUser, String macId, String creditCardHolderName, String creditCardNumber, String creditCardExpDate,
                      String creditCardType, String invoiceNumber, String referenceNumber, String ccTransactionStatus, String ccApprovalNumber, String tentNumber, double tenderedAmount,
                      String paymentCardNumber, String refString)
    {
        this(selectedPaymentMode, cardNumber, lastUpdatedUser, macId);
        this.tentNumber = tentNumber;
        this.nameOnCreditCard = creditCardHolderName;
        this.creditCardNumber = creditCardNumber;
        this.creditCardExpiry = creditCardExpDate;
        this.creditCardName = creditCardType;
        this.invoiceNumber = invoiceNumber;
        this.creditCardAuthorization = referenceNumber;
        this.creditCardTransactionStatus = ccTransactionStatus;
        this.approvalNumber = ccApprovalNumber;
        this.tenderedAmount = String.valueOf(tenderedAmount);
        this.paymentCardNumber = paymentCardNumber;
        this.reference = refString;
    }

    /**
     * Base constructor for a new payment; the longer constructors chain through it so that mode,
     * card number, user and MAC id are set the same way in each.
     */
    public TrxPayment(PaymentModeDTO selectedPaymentModeDTO, String cardNumber, String lastUpdatedUser, String macId) {
        this();
        this.selectedPaymentMode = selectedPaymentModeDTO;
        this.cardNumber = cardNumber;
        this.lastUpdatedUser = lastUpdatedUser;
        this.macId = macId;
    }

    /**
     * Sets the same four fields as the base constructor, but calls this() directly and adds the
     * payment amount as given, without parsing it.
     */
    public TrxPayment(PaymentModeDTO selectedPaymentModeDTO, String cardNumber, String lastUpdatedUser, String macId, String paymentAmount) {
        this();
        this.selectedPaymentMode = selectedPaymentModeDTO;
        this.cardNumber = cardNumber;
        this.lastUpdatedUser = lastUpdatedUser;
        this.macId = macId;
        this.amount = paymentAmount;
    }

    /**
     * Fills the credit-card fields from the gateway response but leaves ccTransactionsPGWDTO null;
     * addCreditCardPaymentDetails or setCcTransactionsPGWDTO can attach it later.
     */
    public TrxPayment(PaymentModeDTO selectedPaymentModeDTO, String cardNumber, String lastUpdatedUser, String macId,
                      String creditCardNumber, String nameOnCreditCard, String creditCardName, String creditCardExpiry,
                      String creditCardAuthorization, String invoiceNumber, String creditCardTransactionStatus,
                      String approvalNumber) {
        this(selectedPaymentModeDTO, cardNumber, lastUpdatedUser, macId);
        this.creditCardNumber = creditCardNumber;
        this.nameOnCreditCard = nameOnCreditCard;
        this.creditCardExpiry = creditCardExpiry;
        this.creditCardName = creditCardName;
        this.creditCardAuthorization = creditCardAuthorization;
        this.invoiceNumber = invoiceNumber;
        this.creditCardTransactionStatus = creditCardTransactionStatus;
        this.approvalNumber = approvalNumber;
    }

    /**
     * Only tenderedAmount is set on top of the base fields; a double such as 12.5 is stored as
     * "12.5".
     */
    public TrxPayment(PaymentModeDTO selectedPaymentModeDTO, String cardNumber, String lastUpdatedUser, String macId, double tenderedAmount) {
        this(selectedPaymentModeDTO, cardNumber, lastUpdatedUser, macId);
        this.tenderedAmount = String.valueOf(tenderedAmount);
    }

    /**
     * Sets reference and paymentCardNumber, the same fields that addOthersPaymentDetails and
     * addDebitCardPaymentDetails write.
     */
    public TrxPayment(PaymentModeDTO selectedPaymentModeDTO, String cardNumber, String lastUpdatedUser, String macId, String reference, String paymentCardNumber) {
        this(selectedPaymentModeDTO, cardNumber, lastUpdatedUser, macId);
        this.reference = reference;
        this.paymentCardNumber = paymentCardNumber;
    }

    /**
     * Rebuilds a complete payment record, and getCancelledTrxPayment uses it to make the reversing
     * entry; the cardNumber argument is written to paymentCardNumber, so the cardNumber field
     * keeps its empty default.
     */
    public TrxPayment(int paymentId, int trxId, String amount, String creditCardNumber,
                      String nameOnCreditCard, String creditCardName, String creditCardExpiry,
                      String creditCardAuthorization, int cardId, String cardNumber,
                      String cardEntitlementType, String reference, int cCResponseId,
                      int parentPaymentId, String posMachine, String paymentDate,
                      PaymentModeDTO selectedPaymentMode, CCTransactionsPGWDTO ccTransactionsPGWDTO)
    {
        this();
        this.paymentId = paymentId;
        this.trxId = trxId;
        this.amount = amount;
        this.creditCardNumber = creditCardNumber;
        this.nameOnCreditCard = nameOnCreditCard;
        this.creditCardName = creditCardName;
        this.creditCardExpiry = creditCardExpiry;
        this.creditCardAuthorization = creditCardAuthorization;
        this.cardId = cardId;
        this.paymentCardNumber = cardNumber;
        this.cardEntitlementType = cardEntitlementType;
        this.reference = reference;
        this.cCResponseId = cCResponseId;
        this.parentPaymentId = parentPaymentId;
        // Only cash modes mirror amount into tenderedAmount; other modes keep "0.0". For example,
        // a cash payment with amount "-25.5" gets tenderedAmount "-25.5". A null mode throws
        // NullPointerException here.
        if(selectedPaymentMode.isCash())
            this.tenderedAmount = amount;
        this.posMachine = posMachine;
        this.paymentDate = paymentDate;
        this.selectedPaymentMode = selectedPaymentMode;
        this.ccTransactionsPGWDTO = ccTransactionsPGWDTO;
    }

    public void setTentNumber(String tentNumber) {
        this.tentNumber = tentNumber;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public int getTrxId() {
        return trxId;
    }

    public PaymentModeDTO getSelectedPaymentMode() {
        return selectedPaymentMode;
    }

    /**
     * Parses the stored text on every call, so "25.5" gives 25.5, and a non-numeric string set
     * through setAmount or setProperty(13) throws here.
     */
    public double getAmount() {
        return Double.parseDouble(amount);
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public String getNameOnCreditCard() {
        return nameOnCreditCard;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public String getCreditCardExpiry() {
        return creditCardExpiry;
    }

    public String getCreditCardAuthorization() {
        return creditCardAuthorization;
    }

    public int getCardId() {
        return cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardEntitlementType() {
        return cardEntitlementType;
    }

    public int getCardCreditPlusId() {
        return cardCreditPlusId;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getReference() {
        return reference;
    }

    public String getGuid() {
        return guid;
    }

    public int getSynchStatus() {
        return synchStatus;
    }

    public int getSiteId() {
        return siteId;
    }

    public int getcCResponseId() {
        return cCResponseId;
    }

    public String getMemo() {
        return memo;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getLastUpdatedUser() {
        return lastUpdatedUser;
    }

    public int getParentPaymentId() {
        return parentPaymentId;
    }

    /**
     * Tendered amount is parsed like amount; it is set from a double in several constructors, from
     * text in setTenderedAmount and addCashPaymentDetails, and from amount for cash in the
     * full-record constructor.
     */
    public double getTenderedAmount() {
        return Double.parseDouble(tenderedAmount);
    }

    /**
     * tipAmount has no setter in this class, so outside of deserialized copies this returns the
     * 0.0 default.
     */
    public double getTipAmount() {
        return Double.parseDouble(tipAmount);
    }

    public int getSplitId() {
        return splitId;
    }

    public String getPosMachine() {
        return posMachine;
    }

    public int getMasterEntityId() {
        return masterEntityId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Parses currencyRate, which nothing in this class changes from "0.0".
     */
    public double getCurrencyRate() {
        return Double.parseDouble(currencyRate);
    }

    public String getTentNumber() {
        return tentNumber;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getPaymentCardNumber() {
        return paymentCardNumber;
    }

    public String getMacId() {
        return macId;
    }

    public String getCreditCardTransactionStatus() {
        return creditCardTransactionStatus;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    /**
     * Index order 0 to 14 must match setProperty and getPropertyInfo exactly, since ksoap2 pairs a
     * value with its name and type by index. An index outside that range returns null. Indexes 10
     * and 12 return boxed Integers.
     */
    @Override
    public Object getProperty(int index) {
        Object object = null;
        switch (index)
        {
            case 0:
                object = invoiceNumber;
                break;
            case 1:
                object = creditCardAuthorization;
                break;
            case 2:
                object = creditCardExpiry;
                break;
            case 3:
                object = nameOnCreditCard;
                break;

            case 4:
                object = creditCardName;
                break;

            case 5:
                object = creditCardNumber;
                break;

            case 6:
                object = selectedPaymentMode;
                break;

            case 7:
                object = paymentCardNumber;
                break;

            case 8:
                object = reference;
                break;

            case 9:
                object = tenderedAmount;
                break;

            case 10:
                object = paymentId;
                break;

            case 11:
                object = ccTransactionsPGWDTO;
                break;

            case 12:
                object = parentPaymentId;
                break;

            case 13:
                object = amount;
                break;
            case 14:
                object = cardEntitlementType;
                break;
        }
        return object;
    }

    /**
     * Must equal the number of cases handled in the three index switches; ksoap2 iterates indexes
     * 0 to count minus 1.
     */
    @Override
    public int getPropertyCount() {
        return 15;
    }

    /**
     * Casts each incoming value to the field's type, so a value of the wrong type throws
     * ClassCastException. For indexes 10 and 12, the (int) cast unboxes an Integer, so a null
     * there throws NullPointerException. Unknown indexes are ignored without error.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index)
        {
            case 0:
                invoiceNumber = (String) value;
                break;
            case 1:
                creditCardAuthorization = (String) value;
                break;
            case 2:
                creditCardExpiry = (String) value;
                break;
            case 3:
                nameOnCreditCard = (String) value;
                break;
            case 4:
                creditCardName = (String) value;
                break;
            case 5:
                creditCardNumber = (String) value;
                break;
            case 6:
                selectedPaymentMode = (PaymentModeDTO)value;
                break;
            case 7:
                paymentCardNumber = (String) value;
                break;
            case 8:
                reference = (String) value;
                break;
            case 9:
                tenderedAmount = (String) value;
                break;
            case 10:
                paymentId = (int) value;
                break;
            case 11:
                ccTransactionsPGWDTO = (CCTransactionsPGWDTO) value;
                break;
            case 12:
                parentPaymentId = (int) value;
                break;
            case 13:
                amount = (String) value;
                break;
            case 14:
                cardEntitlementType = (String) value;
                break;
        }
    }

    /**
     * Declares the SOAP element name and type for each index; amounts are declared as strings to
     * match the string fields, and the two nested DTOs are declared by class. An unknown index
     * leaves info unchanged.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "InvoiceNumber";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CreditCardAuthorization";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CreditCardExpiry";
                break;

            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NameOnCreditCard";
                break;

            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CreditCardName";
                break;

            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CreditCardNumber";
                break;

            case 6:
                info.type = PaymentModeDTO.class;
                info.name = "SelectedPaymentMode";
                break;

            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PaymentCardNumber";
                break;

            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Reference";
                break;

            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TenderedAmount";
                break;

            case 10:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "PaymentId";
                break;

            case 11:
                info.type = CCTransactionsPGWDTO.class;
                info.name = "CCTransactionsPGWDTO";
                break;

            case 12:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ParentPaymentId";
                break;

            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Amount";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CardEntitlementType";
                break;
        }
    }

    /**
     * Stores the text unparsed; it must be numeric for getTenderedAmount to work afterwards.
     */
    public void addCashPaymentDetails(String tenderedAmount)
    {
        this.tenderedAmount = tenderedAmount;
    }

    /**
     * Overwrites all credit-card fields and the gateway record together, so passing a null
     * ccTransactionsPGWDTO clears any record attached earlier.
     */
    public void addCreditCardPaymentDetails(String cCardNumber, String cCardHolderName, String creditCardType, String cCardExpDate,
                                            String referenceNumber, String invoiceNumber, String ccTransactionStatus,
                                            String ccApprovalNumber, CCTransactionsPGWDTO ccTransactionsPGWDTO)
    {
        this.nameOnCreditCard = cCardHolderName;
        this.creditCardNumber = cCardNumber;
        this.creditCardExpiry = cCardExpDate;
        this.creditCardName = creditCardType;
        this.invoiceNumber = invoiceNumber;
        this.creditCardAuthorization = referenceNumber;
        this.creditCardTransactionStatus = ccTransactionStatus;
        this.approvalNumber = ccApprovalNumber;
        this.ccTransactionsPGWDTO = ccTransactionsPGWDTO;
    }

    /**
     * Only paymentCardNumber changes; cardNumber set by the constructors is left as it was.
     */
    public void addDebitCardPaymentDetails(String paymentCardNumber)
    {
        this.paymentCardNumber = paymentCardNumber;
    }

    /**
     * Replaces reference, the free-text field also sent as SOAP property 8.
     */
    public void addOthersPaymentDetails(String referenceString)
    {
        this.reference = referenceString;
    }

    /**
     * Produces the reversing entry for this payment. It has paymentId -1, so isPaymentSaved is
     * false. Its parentPaymentId is this payment's id, and its amount is negated. Fields the
     * full-record constructor does not take revert to defaults in the result, including
     * invoiceNumber, approvalNumber, tentNumber, macId and lastUpdatedUser.
     */
    public TrxPayment getCancelledTrxPayment()
    {
        // Builds a new PaymentModeDTO from the current mode's getter values, with the gateway
        // wrapped in a new LookupValuesDTO; selectedPaymentMode must not be null.
        PaymentModeDTO paymentModeDTO = new PaymentModeDTO(selectedPaymentMode.getPaymentModeId(),
                selectedPaymentMode.getPaymentMode(), selectedPaymentMode.isCash(),
                selectedPaymentMode.isDebitCard(), selectedPaymentMode.isCreditCard(),
                selectedPaymentMode.getGateway(), selectedPaymentMode.isManagerApprovalRequired(),
                new LookupValuesDTO(selectedPaymentMode.getPaymentGateway()));
        // Stays null when this payment has no gateway record; otherwise a new CCTransactionsPGWDTO
        // is built from every getter of the existing one.
        CCTransactionsPGWDTO updatedCcTransactionsPGWDTO = null;
        if(ccTransactionsPGWDTO != null)
            updatedCcTransactionsPGWDTO = new CCTransactionsPGWDTO(
                    ccTransactionsPGWDTO.getResponseID(), ccTransactionsPGWDTO.getInvoiceNo(),
                    ccTransactionsPGWDTO.getTokenID(), ccTransactionsPGWDTO.getRecordNo(),
                    ccTransactionsPGWDTO.getdSIXReturnCode(), ccTransactionsPGWDTO.getStatusID(),
                    ccTransactionsPGWDTO.getTextResponse(), ccTransactionsPGWDTO.getAcctNo(),
                    ccTransactionsPGWDTO.getCardType(), ccTransactionsPGWDTO.getTranCode(),
                    ccTransactionsPGWDTO.getRefNo(), ccTransactionsPGWDTO.getPurchase(),
                    ccTransactionsPGWDTO.getAuthorize(), ccTransactionsPGWDTO.getTransactionDatetime(),
                    ccTransactionsPGWDTO.getAuthCode(), ccTransactionsPGWDTO.getProcessData(),
                    ccTransactionsPGWDTO.getResponseOrigin(), ccTransactionsPGWDTO.getUserTraceData(),
                    ccTransactionsPGWDTO.getCaptureStatus(), ccTransactionsPGWDTO.getAcqRefData(),
                    ccTransactionsPGWDTO.getGuid(), ccTransactionsPGWDTO.isSynchStatus(),
                    ccTransactionsPGWDTO.getSiteId(), ccTransactionsPGWDTO.getTipAmount(),
                    ccTransactionsPGWDTO.getMasterEntityId());

        // Negation goes through getAmount, so amount "25.5" gives -25.5 and is stored as "-25.5",
        // and the default "0.0" becomes "-0.0". Passing getPaymentCardNumber into the slot that
        // fills paymentCardNumber carries it over unchanged. For cash modes, the negated amount
        // also becomes tenderedAmount.
        return new TrxPayment(-1, getTrxId(), String.valueOf(getAmount() * -1), getCreditCardNumber(),
                getNameOnCreditCard(), getCreditCardName(), getCreditCardExpiry(), getCreditCardAuthorization(),
                getCardId(), getPaymentCardNumber(), getCardEntitlementType(), getReference(), getcCResponseId(),
                this.paymentId, getPosMachine(), getPaymentDate(), paymentModeDTO, updatedCcTransactionsPGWDTO);
    }

    /**
     * Setting any id other than -1 makes isPaymentSaved report true.
     */
    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * No numeric check is made here; a value that does not parse makes getAmount and
     * getCancelledTrxPayment throw.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTenderedAmount(String tenderedAmount) {
        this.tenderedAmount = tenderedAmount;
    }

    public CCTransactionsPGWDTO getCcTransactionsPGWDTO() {
        return ccTransactionsPGWDTO;
    }

    public void setCcTransactionsPGWDTO(CCTransactionsPGWDTO ccTransactionsPGWDTO) {
        this.ccTransactionsPGWDTO = ccTransactionsPGWDTO;
    }

    public void setCreditCardAuthorization(String creditCardAuthorization) {
        this.creditCardAuthorization = creditCardAuthorization;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * -1 is the value the default constructor assigns and getCancelledTrxPayment passes, so any
     * other id, including 0, counts as saved.
     */
    public boolean isPaymentSaved() {
        if (paymentId != -1) {
            return true;
        } else {
            return false;
        }
    }
}
