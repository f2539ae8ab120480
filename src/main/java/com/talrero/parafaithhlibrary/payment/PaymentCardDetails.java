/*
 * Holds the card data captured for one payment: number, expiry, holder name, raw details string,
 * source, credit or debit type, brand, and encrypted track, key ID and PIN values. It also answers
 * simple questions about that data. Every constructor first runs the no-arg one, so any field a
 * constructor does not take stays "" and the track index stays -1. The predicate methods depend on
 * this, because they call compareTo on fields and a null field would throw NullPointerException.
 * setCardType is the only method that declares an exception: it derives the brand from a card
 * number by regex and throws the nested checked exception when no pattern matches.
 */
package com.talrero.parafaithhlibrary.payment;

import java.io.Serializable;
import java.util.regex.Pattern;

public class PaymentCardDetails implements Serializable {
    private String creditCardNumber;
    private String creditCardExpDate;
    private String creditCardHolderName;
    private String creditCardDetailsString;
    private String cardSource; //whether the card details were obtained using Magnetic Stripe Reader or entered Manually.
    private String paymentType; //whether the paymentIsCredit or Debit
    private String cardType;    //MasterCard/Visa etc
    private String encryptedTrack;
    /**
     * Stays -1 until a constructor that takes a track index sets it; -1 is neither TRACK_1 nor
     * TRACK_2.
     */
    private int encryptedTrackIndex;
    private String keyID;
    private String encryptedPin;
    private String pinKSN;

    /**
     * Brand names that setCardType writes into cardType.
     */
    public static final String VISA = "Visa";
    public static final String AMEX = "Amex";
    public static final String MASTERCARD = "MasterCard";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS = "Diners";

    /**
     * cardSource values tested by isManualEntry and isMSR; the comparison is exact and
     * case-sensitive.
     */
    public static final String CARD_SOURCE_MSR = "Magnetic Stripe Reader";
    public static final String CARD_SOURCE_MANUAL_ENTRY = "Manual Entry";

    /**
     * paymentType values tested by isCreditCardPayment and isDebitCardPayment; any other value,
     * including the default "", makes both return false.
     */
    public static final String PAYMENT_TYPE_CREDIT = "Credit";
    public static final String PAYMENT_TYPE_DEBIT = "Debit";
    public static final int TRACK_1 = 1;
    public static final int TRACK_2 = 2;
    /**
     * A holder name equal to this makes setCardType skip brand detection.
     */
    public static final String DEBIT_CARD_NAME = "DEBIT CARD";

    /**
     * Gives every field a non-null default so the compareTo-based checks can run on an object
     * built with no arguments.
     */
    public PaymentCardDetails(){
        creditCardNumber = "";
        creditCardExpDate = "";
        creditCardHolderName = "";
        creditCardDetailsString = "";
        cardSource = "";
        paymentType = "";    //whether the paymentIsCredit or Debit
        cardType = "";    //MasterCard/Visa etc
        encryptedTrack = "";
        encryptedTrackIndex = -1;
        keyID = "";
        encryptedPin = "";
        pinKSN = "";
    }

    /**
     * Only these two fields are given. The others start as "" from the no-arg constructor.
     */
    public PaymentCardDetails(String cardSource, String creditCardExpDate){
        this();
        this.cardSource = cardSource;
        this.creditCardExpDate = creditCardExpDate;
    }

    public PaymentCardDetails(String creditCardNumber, String creditCardExpDate,
                              String creditCardHolderName, String creditCardDetailsString, String cardSource){

        this(); //initialise others before this

        this.creditCardNumber = creditCardNumber;
        this.creditCardExpDate = creditCardExpDate;
        this.creditCardHolderName = creditCardHolderName;
        this.creditCardDetailsString = creditCardDetailsString;
        this.cardSource = cardSource;
    }

    public PaymentCardDetails(String creditCardNumber, String creditCardExpDate,
                              String creditCardHolderName, String cardType){

        // Passes "" for the details string and card source, so isManualEntry and isMSR both return
        // false for objects built this way.
        this(creditCardNumber, creditCardExpDate, creditCardHolderName, "", "");
        this.cardType = cardType;
    }

    public PaymentCardDetails(String creditCardNumber, String creditCardExpDate,
                              String creditCardHolderName, String creditCardDetailsString,
                              String cardSource, String paymentType){

        this(creditCardNumber, creditCardExpDate, creditCardHolderName, creditCardDetailsString, cardSource);
        this.paymentType = paymentType;
    }

    public PaymentCardDetails(String creditCardNumber, String creditCardExpDate,
                              String creditCardHolderName, String creditCardDetailsString,
                              String cardSource, String paymentType, String encryptedTrack, int encryptedTrackIndex){

        // Chains through the six-argument constructor, so paymentType is set before the track
        // fields.
        this(creditCardNumber, creditCardExpDate, creditCardHolderName, creditCardDetailsString, cardSource, paymentType);
        this.encryptedTrack = encryptedTrack;
        this.encryptedTrackIndex = encryptedTrackIndex;
    }

    public boolean isValidElementPayment(){
        // True for any non-empty encrypted track, with no key ID needed, unlike
        // isValidMercuryPayment; an object built without a track keeps "" and yields false.
        if(encryptedTrack.compareTo("") != 0)
            return true;
        return false;
    }

    public PaymentCardDetails(String creditCardNumber, String creditCardExpDate,
                              String creditCardHolderName, String creditCardDetailsString,
                              String cardSource, String paymentType, String encryptedTrack, int encryptedTrackIndex, String keyID){

        // Chains to the six-argument constructor rather than the eight-argument one, then assigns
        // the track fields itself and adds keyID.
        this(creditCardNumber, creditCardExpDate, creditCardHolderName, creditCardDetailsString, cardSource, paymentType);
        this.encryptedTrackIndex = encryptedTrackIndex;
        this.encryptedTrack = encryptedTrack;
        this.keyID = keyID;
    }

    public boolean isValidMercuryPayment(){
        // Both values must be non-empty; for example, a track with keyID left at "" returns false.
        if(encryptedTrack.compareTo("") != 0 && keyID.compareTo("") != 0) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites paymentType as well as the PIN fields, so later calls to isDebitCardPayment or
     * isCreditCardPayment reflect the value passed here.
     */
    public void setFirstDataParams(String paymentType, String encryptedPin, String pinKSN){
        this.paymentType = paymentType;
        this.encryptedPin = encryptedPin;
        this.pinKSN = pinKSN;
    }

    public boolean isCreditCardPayment(){
        return paymentType.compareTo(PAYMENT_TYPE_CREDIT) == 0;
    }

    public boolean isDebitCardPayment(){
        return paymentType.compareTo(PAYMENT_TYPE_DEBIT) == 0;
    }

    public void setCardType(String creditCardNumber) throws PaymentCardDetailsException{
        // Exact, case-sensitive match on the stored holder name; on a match any earlier cardType
        // is cleared and the number argument is never read.
        if(creditCardHolderName.compareTo(DEBIT_CARD_NAME) == 0){   //indicates the payment was done using a debit Card
            cardType = "";  //card type not relevant here
            return;
        }

        //identify the type of card based on card number
        String patterVisa = "^4[0-9]{12}(?:[0-9]{3})?$";                                //check for VISA
        // A 5, then a digit from 0 to 5, then 14 digits: only 16-digit numbers match.
        String patterMasterCard = "^5[0-5][0-9]{14}$";                                  //check for Master Card
        String patterAmex = "^3[47][0-9]{13}$";                                         //check for Amex
        // A 3, then 00 to 05 or 6x or 8x, then 11 digits: 14 digits in total.
        String patterDCI = "^3(?:0[0-5]|[68][0-9])[0-9]{11}$";                          //check for DCI
        // 16 digits either way: 6 plus three restricted digits plus 12, or 65 plus two digits plus
        // 12.
        String patterDiscover = "^6(?:(0|2)(1|2|4|8)(0|1|2)|5[0-9]{2})[0-9]{12}$";      //check for Discover
        // 2131 or 1800 plus 11 digits gives 15 digits; 35 plus three digits plus 11 gives 16.
        String patterJCB = "^(?:2131|1800|35\\d{3})\\d{11}$";                           //check for JCB

        // Classifies the argument, not the stored creditCardNumber field, and each pattern must
        // match the whole string, so spaces or dashes cause a failure. The leading digits of the
        // patterns do not overlap, so at most one branch can match. Example: a 16-digit number
        // starting with 4 matches the VISA pattern (4, twelve digits, an optional three more), and
        // a 15-digit number starting 34 or 37 gives AMEX.
        if(Pattern.matches(patterVisa, creditCardNumber)){
            cardType = VISA;
        }else if(Pattern.matches(patterMasterCard, creditCardNumber)){
            cardType = MASTERCARD;
        }else if(Pattern.matches(patterAmex, creditCardNumber)){
            cardType = AMEX;
        }else if(Pattern.matches(patterDCI, creditCardNumber)){
            cardType = DINERS;
        }else if(Pattern.matches(patterDiscover, creditCardNumber)){
            cardType = DISCOVER;
        }else if(Pattern.matches(patterJCB, creditCardNumber)){
            cardType = JCB;
        }else{
            // Reached for "" and for any number that matches no pattern; cardType keeps whatever
            // value it had before.
            throw new PaymentCardDetailsException("Failed to identify card type");
        }
    }

    public boolean isManualEntry(){
        return cardSource.compareTo(CARD_SOURCE_MANUAL_ENTRY) == 0;
    }

    public boolean isMSR(){
        return cardSource.compareTo(CARD_SOURCE_MSR) == 0;
    }

    public String getPaymentType(){
        return paymentType;
    }

    public String getCardType(){
        return cardType;
    }

    public String getEncryptedTrack(){
        return encryptedTrack;
    }

    public int getEncryptedTrackIndex(){
        return encryptedTrackIndex;
    }

    public String getKeyID(){
        return keyID;
    }

    public String getEncryptedPin(){
        return encryptedPin;
    }

    public String getPinKSN(){
        return pinKSN;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setEncryptedPin(String encryptedPin) {
        this.encryptedPin = encryptedPin;
    }

    public void setPinKSN(String pinKSN) {
        this.pinKSN = pinKSN;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public String getCreditCardExpDate() {
        return creditCardExpDate;
    }

    public String getCreditCardHolderName() {
        return creditCardHolderName;
    }

    public String getCreditCardDetailsString() {
        return creditCardDetailsString;
    }

    public String getCardSource() {
        return cardSource;
    }

    /**
     * Checked exception, so every caller of setCardType must catch or declare it.
     */
    public static class PaymentCardDetailsException extends Exception{
        private static final long serialVersionUID = 1L;
        public PaymentCardDetailsException(){

        }
        public PaymentCardDetailsException(String excepMessage){
            super(excepMessage);
        }
    }

}
