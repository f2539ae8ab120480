/*
 * Describes one payment mode and moves it to and from SOAP through ksoap2. A mode has an id and
 * name, flags for cash, debit and credit, a manager-approval flag, a gateway number and an
 * optional gateway lookup. One constructor reads a SoapObject by element name, and the
 * KvmSerializable methods expose the same eight values by index 0 to 7 so ksoap2 can write or fill
 * the object. getPropertyCount, getProperty, setProperty and getPropertyInfo must agree on that
 * index order. getPropertyInfo supplies element names that match the ones the SoapObject
 * constructor reads.
 */
package com.talrero.parafaithhlibrary.payment;

import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PaymentModeDTO implements Serializable, KvmSerializable {

    public static final String PAYMENT_CHANNEL_TABLET = "TABLET_PAYMENT";

    private int paymentModeId;
    private String paymentMode;
    private boolean isCash;
    private boolean isDebitCard;
    private boolean isCreditCard;
    private boolean managerApprovalRequired;
    private int gateway;
    /**
     * Optional; when it is null, getPaymentGateway reports "".
     */
    private LookupValuesDTO paymentGateway;

    /**
     * Ids default to -1 and the gateway lookup to null, so isGatewayConfigured returns false for a
     * default object.
     */
    public PaymentModeDTO() {
        paymentModeId = -1;
        paymentMode = "";
        isCash = false;
        isDebitCard = false;
        isCreditCard = false;
        managerApprovalRequired = false;
        gateway = -1;
        paymentGateway = null;
    }

    public PaymentModeDTO(int paymentModeId, String paymentMode,
                          boolean isCash, boolean isDebitCard, boolean isCreditCard, int gateway, boolean managerApprovalRequired, LookupValuesDTO paymentGateway){
        this.paymentModeId = paymentModeId;
        // The text anyType{} is what ksoap2 yields when an empty element is turned into a string,
        // so it is stored as "" instead. A null paymentMode throws NullPointerException here.
        if(paymentMode.compareTo("anyType{}") == 0){
            this.paymentMode = "";
        }else{
            this.paymentMode = paymentMode;
        }
        this.isCash = isCash;
        this.isDebitCard = isDebitCard;
        this.isCreditCard = isCreditCard;
        this.managerApprovalRequired = managerApprovalRequired;
        this.gateway = gateway;
        this.paymentGateway = paymentGateway;
    }

    public PaymentModeDTO(SoapObject elementObject){

        LookupValuesDTO paymentGateway = null;
        // PaymentGateway is the only element checked for presence first; when it is absent the
        // lookup stays null.
        if(elementObject.hasProperty("PaymentGateway")) {
            SoapObject paymentGatewayObject = (SoapObject) elementObject.getProperty("PaymentGateway");
            paymentGateway = new LookupValuesDTO(paymentGatewayObject);
        }

        // Integer.parseInt throws NumberFormatException when the text is not a plain integer, so a
        // malformed PaymentModeId or Gateway stops construction.
        this.paymentModeId = Integer.parseInt(elementObject.getPropertyAsString("PaymentModeId"));
        this.paymentMode = elementObject.getPropertyAsString("PaymentMode");
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, including
        // anyType{}, becomes false.
        this.isCash = Boolean.valueOf(elementObject.getPropertyAsString("IsCash"));
        this.isDebitCard = Boolean.valueOf(elementObject.getPropertyAsString("IsDebitCard"));
        this.isCreditCard = Boolean.valueOf(elementObject.getPropertyAsString("IsCreditCard"));
        this.gateway = Integer.parseInt(elementObject.getPropertyAsString("Gateway"));
        this.managerApprovalRequired = Boolean.valueOf(elementObject.getPropertyAsString("ManagerApprovalRequired"));
        this.paymentGateway = paymentGateway;
    }

    public int getGateway() {
        return gateway;
    }

    public int getPaymentModeId() {
        return paymentModeId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public boolean isCash() {
        return isCash;
    }

    public boolean isDebitCard() {
        return isDebitCard;
    }

    public boolean isCreditCard() {
        return isCreditCard;
    }

    public boolean isManagerApprovalRequired() {
        return managerApprovalRequired;
    }

    public boolean isGatewayConfigured(){
        // Relies on getPaymentGateway turning a null lookup into "", so false means either no
        // lookup or an empty lookup value.
        return getPaymentGateway().compareTo("") != 0;
    }

    public String getPaymentGateway() {
        return paymentGateway == null ? "" :  paymentGateway.getLookupValue();
    }

    @Override
    public Object getProperty(int index) {

        // Returns boxed values, and any index outside 0 to 7 returns null. Index 2 holds the
        // credit flag and index 3 the cash flag, an order that differs from the constructor
        // parameters but matches setProperty and getPropertyInfo.
        Object myObj = null;
        switch(index){

            case 0:
                myObj = paymentModeId;
                break;
            case 1:
                myObj = paymentMode;
                break;
            case 2:
                myObj = isCreditCard;
                break;
            case 3:
                myObj = isCash;
                break;
            case 4:
                myObj = isDebitCard;
                break;
            case 5:
                myObj = managerApprovalRequired;
                break;
            case 6:
                myObj = gateway;
                break;
            case 7:
                myObj = paymentGateway;
                break;
            default:
                break;
        }
        return myObj;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indexes handled by getProperty, setProperty and
        // getPropertyInfo.
        return 8;
    }

    @Override
    public void setProperty(int index, Object value) {

        // Each value must already have the cast type for its index (Integer, String, Boolean or
        // LookupValuesDTO), or a ClassCastException is thrown. A null at an int or boolean index
        // throws NullPointerException on unboxing, and unknown indexes are ignored.
        switch(index){

            case 0:
                paymentModeId = (Integer) value;
                break;
            case 1:
                paymentMode = (String) value;
                break;
            case 2:
                isCreditCard = (Boolean)value;
                break;
            case 3:
                isCash = (Boolean)value;
                break;
            case 4:
                isDebitCard = (Boolean)value;
                break;
            case 5:
                managerApprovalRequired = (Boolean)value;
                break;
            case 6:
                gateway = (Integer)value;
                break;
            case 7:
                paymentGateway = (LookupValuesDTO) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        // Names equal the element names the SoapObject constructor reads, so a written object can
        // be read back; an index outside 0 to 7 leaves info unchanged.
        switch(index){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "PaymentModeId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PaymentMode";
                break;
            case 2:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "IsCreditCard";
                break;
            case 3: info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "IsCash";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "IsDebitCard";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ManagerApprovalRequired";
                break;
            case 6:
                info.type = PropertyInfo.OBJECT_CLASS;
                info.name = "Gateway";
                break;
            case 7:
                info.type = PropertyInfo.OBJECT_CLASS;
                info.name = "PaymentGateway";
                break;
            default:
                break;

        }
    }
}
