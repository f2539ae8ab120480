/*
 * Holds one card gateway response as twenty-five fields and exposes them through ksoap2's indexed
 * property interface, so the record can travel in SOAP messages. The constructor's parameters,
 * getProperty, setProperty and getPropertyInfo all use the same index order, and getPropertyCount
 * must agree with it, so a new field has to be added at the same index in each of them. Values
 * enter only through the constructor or setProperty, and the getters read them back unchanged.
 * Most fields are kept as strings, including purchase, authorize, tip amount and the transaction
 * time, so no parsing or formatting happens here.
 */
package com.talrero.parafaithhlibrary.transaction;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The card gateway's record of one card transaction, stored with the payment it belongs to
 * (TrxPayment) and sent with it over SOAP. Property index i is the i-th constructor argument.
 */
public class CCTransactionsPGWDTO implements Serializable, KvmSerializable {
    /**
     * Index 0 in the message. It is one of only four non-string fields, together with synchStatus,
     * siteId and masterEntityId.
     */
    private int responseID;
    private String invoiceNo;
    private String tokenID;
    private String recordNo;
    private String dSIXReturnCode;
    private String statusID;
    private String textResponse;
    private String acctNo;
    private String cardType;
    private String tranCode;
    private String refNo;
    private String purchase;
    private String authorize;
    /**
     * Kept as the text received, and nothing in this class parses it or checks its format.
     */
    private String transactionDatetime;
    private String authCode;
    private String processData;
    private String responseOrigin;
    private String userTraceData;
    private String captureStatus;
    private String acqRefData;
    private String guid;
    /**
     * Index 21 and the only boolean property. It is typed BOOLEAN_CLASS in getPropertyInfo and
     * must be set with a Boolean.
     */
    private boolean synchStatus;
    private int siteId;
    /**
     * Index 23 is a String like purchase and authorize, not a number, so any arithmetic on it
     * needs parsing by the caller.
     */
    private String tipAmount;
    private int masterEntityId;

    /**
     * Parameters follow property index order, so the n-th argument is what getProperty(n) later
     * returns. All values are stored as passed, with no null checks or validation.
     */
    public CCTransactionsPGWDTO(int responseID, String invoiceNo, String tokenID, String recordNo,
                                String dSIXReturnCode, String statusID, String textResponse, String acctNo,
                                String cardType, String tranCode, String refNo, String purchase, String authorize,
                                String transactionDatetime, String authCode, String processData, String responseOrigin,
                                String userTraceData, String captureStatus, String acqRefData, String guid,
                                boolean synchStatus, int siteId, String tipAmount, int masterEntityId) {
        this.responseID = responseID;
        this.invoiceNo = invoiceNo;
        this.tokenID = tokenID;
        this.recordNo = recordNo;
        this.dSIXReturnCode = dSIXReturnCode;
        this.statusID = statusID;
        this.textResponse = textResponse;
        this.acctNo = acctNo;
        this.cardType = cardType;
        this.tranCode = tranCode;
        this.refNo = refNo;
        this.purchase = purchase;
        this.authorize = authorize;
        this.transactionDatetime = transactionDatetime;
        this.authCode = authCode;
        this.processData = processData;
        this.responseOrigin = responseOrigin;
        this.userTraceData = userTraceData;
        this.captureStatus = captureStatus;
        this.acqRefData = acqRefData;
        this.guid = guid;
        this.synchStatus = synchStatus;
        this.siteId = siteId;
        this.tipAmount = tipAmount;
        this.masterEntityId = masterEntityId;
    }

    public int getResponseID() {
        return responseID;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getRecordNo() {
        return recordNo;
    }

    /**
     * The getter keeps the field's lowercase d prefix, while the SOAP name given in
     * getPropertyInfo is DSIXReturnCode.
     */
    public String getdSIXReturnCode() {
        return dSIXReturnCode;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getTextResponse() {
        return textResponse;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTranCode() {
        return tranCode;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getAuthorize() {
        return authorize;
    }

    public String getTransactionDatetime() {
        return transactionDatetime;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getProcessData() {
        return processData;
    }

    public String getResponseOrigin() {
        return responseOrigin;
    }

    public String getUserTraceData() {
        return userTraceData;
    }

    public String getCaptureStatus() {
        return captureStatus;
    }

    public String getAcqRefData() {
        return acqRefData;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The boolean getter uses the is prefix, while every other getter here is a get method.
     */
    public boolean isSynchStatus() {
        return synchStatus;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public int getMasterEntityId() {
        return masterEntityId;
    }

    /**
     * object stays null for any index without a case, so indexes below 0 or above 24 return null
     * rather than throwing. Primitive fields are autoboxed: index 0 gives an Integer, index 21 a
     * Boolean and index 22 an Integer.
     */
    @Override
    public Object getProperty(int index) {
        Object object = null;
        switch (index) {
            case 0:
                object = responseID;
                break;
            case 1:
                object = invoiceNo;
                break;
            case 2:
                object = tokenID;
                break;
            case 3:
                object = recordNo;
                break;
            case 4:
                object = dSIXReturnCode;
                break;
            case 5:
                object = statusID;
                break;
            case 6:
                object = textResponse;
                break;
            case 7:
                object = acctNo;
                break;
            case 8:
                object = cardType;
                break;
            case 9:
                object = tranCode;
                break;
            case 10:
                object = refNo;
                break;
            case 11:
                object = purchase;
                break;
            case 12:
                object = authorize;
                break;
            case 13:
                object = transactionDatetime;
                break;
            case 14:
                object = authCode;
                break;
            case 15:
                object = processData;
                break;
            case 16:
                object = responseOrigin;
                break;
            case 17:
                object = userTraceData;
                break;
            case 18:
                object = captureStatus;
                break;
            case 19:
                object = acqRefData;
                break;
            case 20:
                object = guid;
                break;
            // The primitive boolean is boxed here, so a record built with synchStatus false
            // returns Boolean.FALSE and never null.
            case 21:
                object = synchStatus;
                break;
            case 22:
                object = siteId;
                break;
            case 23:
                object = tipAmount;
                break;
            case 24:
                object = masterEntityId;
                break;
        }
        return object;
    }

    /**
     * Must equal the highest case above plus one (24 + 1). A mismatch would make the serializer
     * skip trailing properties or ask for indexes that return null.
     */
    @Override
    public int getPropertyCount() {
        return 25;
    }

    /**
     * Each value is cast to its field's boxed type: Integer at 0, 22 and 24, Boolean at 21, and
     * String elsewhere. A null at an int or boolean index throws NullPointerException on unboxing,
     * a value of the wrong class throws ClassCastException, and an index outside 0 to 24 changes
     * nothing.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // This is an unboxing cast with no string parsing, so setProperty(0, 7) stores
                // responseID 7 while setProperty(0, "7") throws ClassCastException.
                responseID = (Integer) value;
                break;
            case 1:
                invoiceNo = (String) value;
                break;
            case 2:
                tokenID = (String) value;
                break;
            case 3:
                recordNo = (String) value;
                break;
            case 4:
                dSIXReturnCode = (String) value;
                break;
            case 5:
                statusID = (String) value;
                break;
            case 6:
                textResponse = (String) value;
                break;
            case 7:
                acctNo = (String) value;
                break;
            case 8:
                cardType = (String) value;
                break;
            case 9:
                tranCode = (String) value;
                break;
            case 10:
                refNo = (String) value;
                break;
            case 11:
                purchase = (String) value;
                break;
            case 12:
                authorize = (String) value;
                break;
            case 13:
                transactionDatetime = (String) value;
                break;
            case 14:
                authCode = (String) value;
                break;
            case 15:
                processData = (String) value;
                break;
            case 16:
                responseOrigin = (String) value;
                break;
            case 17:
                userTraceData = (String) value;
                break;
            case 18:
                captureStatus = (String) value;
                break;
            case 19:
                acqRefData = (String) value;
                break;
            case 20:
                guid = (String) value;
                break;
            case 21:
                // Requires a Boolean object, so a String such as "true" throws ClassCastException
                // instead of being converted.
                synchStatus = (Boolean) value;
                break;
            case 22:
                siteId = (Integer) value;
                break;
            case 23:
                tipAmount = (String) value;
                break;
            case 24:
                masterEntityId = (Integer) value;
                break;
        }
    }

    /**
     * Tells the serializer the wire name and type for each index. Names are the field names with
     * the first letter raised, so recordNo is sent as RecordNo. An index outside 0 to 24 leaves
     * info as the caller passed it.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch (index) {
            case 0:
                // Types come from PropertyInfo's class constants and must agree with the casts in
                // setProperty: INTEGER_CLASS appears here and at indexes 22 and 24, matching the
                // Integer casts there.
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "ResponseID";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "InvoiceNo";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TokenID";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RecordNo";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DSIXReturnCode";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "StatusID";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TextResponse";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AcctNo";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CardType";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TranCode";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RefNo";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Purchase";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Authorize";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                // The transaction time is declared STRING_CLASS, so it is sent as the same text it
                // was stored with.
                info.name = "TransactionDatetime";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AuthCode";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ProcessData";
                break;
            case 16:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ResponseOrigin";
                break;
            case 17:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserTraceData";
                break;
            case 18:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CaptureStatus";
                break;
            case 19:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AcqRefData";
                break;
            case 20:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Guid";
                break;
            case 21:
                // This is the one BOOLEAN_CLASS entry, matching the Boolean cast at index 21 in
                // setProperty.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "SynchStatus";
                break;
            case 22:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "SiteId";
                break;
            case 23:
                // Declared STRING_CLASS like its field, so the tip travels as text.
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TipAmount";
                break;
            case 24:
                // This is the last index, so a new field would take index 25 here and in
                // getProperty, setProperty and getPropertyCount.
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "MasterEntityId";
                break;
        }
    }
}
