/*
 * Holds one line of a sales transaction: a Product extended with quantity, purchase price, tax,
 * total, purchased card number, remarks, discounts and an optional parent line. It offers the
 * values both through typed getters and through indexed ksoap2 properties. Amounts are kept as
 * strings: constructors and setters format incoming doubles, rounding the quantity to five
 * decimals, and the numeric getters parse the strings back, so each such getter needs its string
 * to have been set first. getProperty, setProperty and getPropertyInfo share one index layout,
 * with 0 to 7 sent to Product and 8 to 19 mapped to this class's fields, and getPropertyCount has
 * to agree with it. clone rebuilds a line through the widest constructor, then copyDetailsTo fills
 * in the fields that constructor does not take.
 */
package com.talrero.parafaithhlibrary.transaction;

import com.talrero.parafaithhlibrary.product.Product;
import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Serializable covers Java object streams and KvmSerializable covers ksoap2. The constructors
 * differ only in which fields they fill. Any field a constructor skips keeps its Java default
 * (null strings, zero ints, null parent and list), not the -1 and empty values the no-argument
 * constructor sets.
 */
public class TrxLine extends Product implements KvmSerializable, Serializable {
    /**
     * Number of fraction digits kept for the quantity only; prices, tax and totals are not
     * rounded. With HALF_UP, a quantity of exactly 1 plus 2 to the minus 16 (1.0000152587890625)
     * becomes "1.00002", because the dropped digits start with 5 and are more than half.
     */
    public static final int DECIMAL_PRECISION = 5;
    /**
     * Amounts are held as strings so they can go to SOAP as they are. productQuantity has five
     * fraction digits whenever it is set from a double. Price, tax and total use Double's own
     * string form, such as "12.5", or "1.0E7" for ten million, which Double.parseDouble still
     * reads back.
     */
    protected String productQuantity, productPurchasePrice, productPurchasedCardNumber, remarks, productPurchaseTax, productTotalAmount;
    /**
     * dbLineId of -1 is what isSavedLine reads as unsaved. parentLineId is only a number and can
     * be set without the parentProduct object.
     */
    protected int parentLineId, dbLineId, parentModifierSetId;
    /**
     * Reference to the whole parent line. It is sent to SOAP as a nested TrxLine under index 12,
     * and clone copies it together with its own parents.
     */
    private TrxLine parentProduct;
    /**
     * May be null, because only some constructors set it. getDiscountsCount and
     * getDiscountCharacters treat null as no discounts, but getTransactionDiscountsList hands it
     * back as it is.
     */
    protected ArrayList<TransactionDiscountsDTO> transactionDiscountsList;
    /**
     * Public, and set only by the widest constructors or through SOAP indexes 17 to 19. clone
     * carries them over through copyDetailsTo.
     */
    public String userVerificationId, userVerificationName,taxRuleId;

    /**
     * Widest constructor, used by clone. It takes every value a line and its Product hold except
     * the group meal flag, the user verification and the tax rule.
     */
    public TrxLine(int productId, String productName, String productDescription, String productPrice, String productType, String displayGroup, String displayInPos, boolean isCardProduct, int lineId, ProductCategory productCategory, String guid,String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber, String buttonColor
            , String textColor, double taxPercentage, int displayGroupId, String trxHeaderRemarksMandatory, String trxLineRemarksMandatory, String barcode,
                   int parentLineId, double productQuantity, String productPurchasePrice, String productPurchaseTax,
                   String productTotalAmount, String productPurchasedCardNumber,int dbLineId,
                   int parentModifierSetId,
                   TrxLine parentProduct, String remarks,ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(productId, productName, productDescription, productPrice, productType, displayGroup, displayInPos, isCardProduct, lineId, productCategory, guid,productImageFileName,isInvokeCustomerRegistration, autoGenerateCardNumber, buttonColor, textColor, taxPercentage, displayGroupId, trxHeaderRemarksMandatory,  trxLineRemarksMandatory, barcode);
        this.parentLineId = parentLineId;
        // new BigDecimal(double) takes the exact binary value, so 0.1 (stored as
        // 0.1000000000000000055...) rounds to "0.10000", and zero gives "0.00000". NaN or an
        // infinity throws NumberFormatException here, and so does every other constructor that
        // rounds a quantity.
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = productPurchasePrice;
        this.productPurchaseTax = productPurchaseTax;
        this.productTotalAmount = productTotalAmount;
        this.productPurchasedCardNumber = productPurchasedCardNumber;
        this.dbLineId=dbLineId;
        this.parentModifierSetId = parentModifierSetId;
        this.parentProduct = parentProduct;
        this.remarks = remarks;
        this.transactionDiscountsList=transactionDiscountsList;

    }

    /**
     * Same as the constructor above, but it also passes isGroupMeal up to Product, with the flag
     * placed right after isCardProduct.
     */
    public TrxLine(int productId, String productName, String productDescription, String productPrice, String productType, String displayGroup, String displayInPos, boolean isCardProduct,boolean isGroupMeal, int lineId, ProductCategory productCategory, String guid,String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber, String buttonColor
            , String textColor, double taxPercentage, int displayGroupId, String trxHeaderRemarksMandatory, String trxLineRemarksMandatory, String barcode,
                   int parentLineId, double productQuantity, String productPurchasePrice, String productPurchaseTax,
                   String productTotalAmount, String productPurchasedCardNumber,int dbLineId,
                   int parentModifierSetId,
                   TrxLine parentProduct, String remarks,ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(productId, productName, productDescription, productPrice, productType, displayGroup, displayInPos, isCardProduct, isGroupMeal,lineId, productCategory, guid,productImageFileName,isInvokeCustomerRegistration, autoGenerateCardNumber, buttonColor, textColor, taxPercentage, displayGroupId, trxHeaderRemarksMandatory,  trxLineRemarksMandatory, barcode);
        this.parentLineId = parentLineId;
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = productPurchasePrice;
        this.productPurchaseTax = productPurchaseTax;
        this.productTotalAmount = productTotalAmount;
        this.productPurchasedCardNumber = productPurchasedCardNumber;
        this.dbLineId=dbLineId;
        this.parentModifierSetId = parentModifierSetId;
        this.parentProduct = parentProduct;
        this.remarks = remarks;
        this.transactionDiscountsList=transactionDiscountsList;

    }
    /**
     * A blank line: quantity "0.0", purchase price "-1", dbLineId -1 so isSavedLine is false, and
     * empty remarks so hasRemarks is false. Tax and total stay null, so getPurchaseTax and
     * getPurchasedTotalAmount throw NullPointerException until they are set.
     */
    public TrxLine() {
        this.productQuantity = "0.0";
        this.productPurchasePrice = "-1";
        this.dbLineId=-1;
        remarks="";
    }

    /**
     * The price is not rounded: 9.99 is stored as "9.99" through Double's string form, while the
     * quantity gets the five-digit rounding.
     */
    public TrxLine(int productId, String productName, double productQuantity, double productPurchasePrice,String autoGenerateCardNumber) {
        super(productId, productName, "0",autoGenerateCardNumber);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
    }
    public TrxLine(int productId, String productName, double productQuantity, double productPurchasePrice) {
        super(productId, productName, "0");
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
    }

    /**
     * Sets no price, tax or total, so getPurchasePrice, getPurchaseTax and getPurchasedTotalAmount
     * throw until the matching setter is called.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos,String autoGenerateCardNumber,boolean isCardProduct) {
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos,isCardProduct,"",autoGenerateCardNumber);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
    }

    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos,boolean isCardProduct) {
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos,"0",isCardProduct,"");
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
    }

    /**
     * The product price string is also taken as the purchase price, so the two start equal.
     * getPurchasePrice then throws NumberFormatException if that string is not a number.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, String productPrice, double productQuantity, String displayGroup, ProductCategory category, String displayInPos,boolean isCardProduct, int dbLineId) {
        super(productId, productName, productDescription, productType,productPrice, displayGroup, category, displayInPos,isCardProduct,"");
        this.productPurchasePrice = productPrice;
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.dbLineId=dbLineId;
    }
    /**
     * Same as the constructor above, plus the tax string, which is stored without parsing.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, String productPrice,String productPurchaseTax, double productQuantity, String displayGroup, ProductCategory category, String displayInPos,boolean isCardProduct, int dbLineId) {
        super(productId, productName, productDescription, productType,productPrice, displayGroup, category, displayInPos,isCardProduct,"");
        this.productPurchasePrice = productPrice;
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.dbLineId=dbLineId;
        this.productPurchaseTax =productPurchaseTax;
    }
    /**
     * Delegates to the constructor that takes dbLineId, then attaches the parent object.
     * parentLineId stays 0, so hasParentProduct is true while getParentLineId returns 0.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, String productPrice, double productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, TrxLine parentProduct,int parentModifierSetId, int dbLineId) {
        this(productId, productName, productDescription, productType, productPrice, productQuantity, displayGroup, category, displayInPos, isCardProduct, dbLineId);
        this.parentProduct = parentProduct;
        this.parentModifierSetId=parentModifierSetId;
    }
    /**
     * Delegates to the same constructor as the one above, not to the one that takes tax, and sets
     * the tax string afterwards.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, String productPrice,String productPurchaseTax, double productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, TrxLine parentProduct,int parentModifierSetId, int dbLineId) {
        this(productId, productName, productDescription, productType, productPrice, productQuantity, displayGroup, category, displayInPos, isCardProduct, dbLineId);
        this.parentProduct = parentProduct;
        this.parentModifierSetId=parentModifierSetId;
        this.productPurchaseTax =productPurchaseTax;
    }

    /**
     * Every amount arrives as a double, and cardNumber becomes the purchased card number. Remarks,
     * dbLineId and the discounts list keep their defaults.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct, String cardNumber, int displayGroupId, String displayGroup, double productQuantity, double productPurchasePrice,double productPurchaseTax, double productTotalAmount, ProductCategory category) {
        super(productId, productName, productDescription, productType,isCardProduct,displayGroupId, displayGroup,category);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasedCardNumber = cardNumber;
        this.productPurchasePrice=String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
    }
    /**
     * The discounts list is stored as given, not copied, so later changes the caller makes to it
     * show in this line.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct, String cardNumber, int displayGroupId, String displayGroup, double productQuantity, double productPurchasePrice,double productPurchaseTax, double productTotalAmount, ProductCategory category, String trxLineRemark,int dbLineId,boolean isGroupMeal,ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(productId, productName, productDescription, productType,isCardProduct,displayGroupId, displayGroup,category,isGroupMeal);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasedCardNumber = cardNumber;
        this.productPurchasePrice=String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
        this.remarks=trxLineRemark;
        this.transactionDiscountsList=transactionDiscountsList;
        this.dbLineId=dbLineId;
        this.isGroupMeal=isGroupMeal;
    }
    /**
     * Adds the user verification id and name to the previous constructor. They land in the public
     * fields that SOAP indexes 17 and 18 expose.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct, String cardNumber, int displayGroupId, String displayGroup, double productQuantity, double productPurchasePrice,double productPurchaseTax, double productTotalAmount, ProductCategory category, String trxLineRemark,int dbLineId,boolean isGroupMeal,String userVerificationId, String userVerificationName,ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(productId, productName, productDescription, productType,isCardProduct,displayGroupId, displayGroup,category,isGroupMeal);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasedCardNumber = cardNumber;
        this.productPurchasePrice=String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
        this.remarks=trxLineRemark;
        this.transactionDiscountsList=transactionDiscountsList;
        this.dbLineId=dbLineId;
        this.isGroupMeal=isGroupMeal;
        this.userVerificationId=userVerificationId;
        this.userVerificationName=userVerificationName;
    }
    /**
     * Widest of the double-based constructors: it adds the tax rule id, exposed at SOAP index 19,
     * to the user verification fields.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType,
                   boolean isCardProduct, String cardNumber, int displayGroupId, String displayGroup,
                   double productQuantity, double productPurchasePrice,
                   double productPurchaseTax, double productTotalAmount, ProductCategory category,
                   String trxLineRemark,int dbLineId,boolean isGroupMeal,String userVerificationId,
                   String userVerificationName,String taxRuleId, ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(productId, productName, productDescription, productType,isCardProduct,displayGroupId, displayGroup,category,isGroupMeal);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasedCardNumber = cardNumber;
        this.productPurchasePrice=String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
        this.remarks=trxLineRemark;
        this.transactionDiscountsList=transactionDiscountsList;
        this.dbLineId=dbLineId;
        this.isGroupMeal=isGroupMeal;
        this.userVerificationId=userVerificationId;
        this.userVerificationName=userVerificationName;
        this.taxRuleId=taxRuleId;
    }
    /**
     * Like the constructor with isGroupMeal, but it uses the Product constructor without that flag
     * and leaves the flag untouched.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct, String cardNumber, int displayGroupId, String displayGroup, double productQuantity, double productPurchasePrice,double productPurchaseTax, double productTotalAmount, ProductCategory category, String trxLineRemark,int dbLineId,ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(productId, productName, productDescription, productType,isCardProduct,displayGroupId, displayGroup,category);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasedCardNumber = cardNumber;
        this.productPurchasePrice=String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
        this.remarks=trxLineRemark;
        this.transactionDiscountsList=transactionDiscountsList;
        this.dbLineId=dbLineId;
    }
    /**
     * Passes autoGenerateCardNumber and an empty string up to Product. It rounds the quantity, and
     * the price is stored without rounding.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos,boolean isCardProduct, String cardNumber, double productPurchasePrice,String autoGenerateCardNumber) {
        super(productId, productName, productDescription, productType, displayGroup, category, displayInPos, isCardProduct, "",autoGenerateCardNumber);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
        productPurchasedCardNumber = cardNumber;
    }

    /**
     * Delegates to the nine-argument constructor, which already sets the quantity, so the repeated
     * rounding below yields the same string.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos,boolean isCardProduct, String cardNumber, double productPurchasePrice) {
        this(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos,isCardProduct);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
        productPurchasedCardNumber = cardNumber;
    }
    /**
     * Builds on the nine-argument constructor, then stores price, tax and total from doubles. The
     * card number is set last.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String cardNumber, double productPurchasePrice,double productPurchaseTax,double productTotalAmount) {
        this(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos,isCardProduct);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
        productPurchasedCardNumber = cardNumber;
    }

    /**
     * Delegates to the constructor that takes autoGenerateCardNumber before isCardProduct, the
     * reverse of this signature's order.
     */
    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String cardNumber, String autoGenerateCardNumber) {
        this(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos,autoGenerateCardNumber,isCardProduct);
        productPurchasedCardNumber = cardNumber;
    }
    public TrxLine(int productId, String productName, String productDescription, String productType, double productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String cardNumber) {
        this(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos,isCardProduct);
        productPurchasedCardNumber = cardNumber;
    }

    /**
     * Sets parentLineId without a parentProduct object, so hasParentProduct returns false for such
     * a line even when parentLineId is not 0.
     */
    public TrxLine(int productId, String productName, String productType, double productQuantity, double productPurchasePrice,double productPurchaseTax, double productTotalAmount, int lineId, int parentLineId) {
        super(productId, productName, productType, lineId);
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(productTotalAmount);
        this.parentLineId = parentLineId;
    }

    /**
     * guid is written straight into the inherited field after the super call. The price is a boxed
     * Double and is turned to text through String.valueOf, giving for example "4.5".
     */
    public TrxLine(int ProductId, String ProductName, String ProductType, Boolean IsCardProduct, String guid,String AutoGenerateCardNumber, double ProductQuantity, Double ProductPurchasePrice, double productPurchaseTax, double ProductTotalAmount, String productPurchasedCardNumber,int parentModifierSetId) {
        super(ProductId, ProductName, ProductType, IsCardProduct, "0",AutoGenerateCardNumber);
        this.guid = guid;
        this.productQuantity = String.valueOf(new BigDecimal(ProductQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(ProductPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(ProductTotalAmount);
        this.productPurchasedCardNumber = productPurchasedCardNumber;
        this.parentModifierSetId=parentModifierSetId;
    }
    /**
     * Fullest SOAP-style constructor. It fills every field of its own except parentProduct and
     * parentLineId, which keep their defaults.
     */
    public TrxLine(int ProductId, String ProductName, String ProductType, Boolean IsCardProduct, Boolean isGroupMeal,String userVerificationId, String userVerificationName,String taxRuleId,String guid,String AutoGenerateCardNumber, double ProductQuantity, Double ProductPurchasePrice, double productPurchaseTax, double ProductTotalAmount, String productPurchasedCardNumber,int parentModifierSetId,String remark, int dbLineId,ArrayList<TransactionDiscountsDTO> transactionDiscountsList) {
        super(ProductId, ProductName, ProductType, IsCardProduct, "0",AutoGenerateCardNumber);
        this.guid = guid;
        this.productQuantity = String.valueOf(new BigDecimal(ProductQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
        this.productPurchasePrice = String.valueOf(ProductPurchasePrice);
        this.productPurchaseTax=String.valueOf(productPurchaseTax);
        this.productTotalAmount=String.valueOf(ProductTotalAmount);
        this.productPurchasedCardNumber = productPurchasedCardNumber;
        this.parentModifierSetId=parentModifierSetId;
        this.remarks=remark;
        this.transactionDiscountsList=transactionDiscountsList;
        this.dbLineId=dbLineId;
        this.isGroupMeal=isGroupMeal;
        this.userVerificationId=userVerificationId;
        this.userVerificationName=userVerificationName;
        this.taxRuleId=taxRuleId;

    }

    /**
     * Returns the stored list itself, possibly null. Changes made to it also reach this line and
     * any clone, because clones share the list.
     */
    public ArrayList<TransactionDiscountsDTO> getTransactionDiscountsList() {
        return transactionDiscountsList;
    }

    public int getDiscountsCount() {
        int discountCount = 0;

        // A null list counts as zero discounts, so callers need no null check.
        if (transactionDiscountsList != null)
            discountCount = transactionDiscountsList.size();

        return discountCount;
    }




    /**
     * Parses the stored string on each call, so "2.50000" gives 2.5. A non-numeric string stored
     * through setProperty at index 8 makes this throw NumberFormatException.
     */
    public double getProductQuantity() {
        return Double.parseDouble(productQuantity);
    }

    public void setProductQuantity(double productQuantity) {
        // Uses the same five-digit HALF_UP rounding as the constructors, so setProductQuantity(3)
        // stores "3.00000".
        this.productQuantity = String.valueOf(new BigDecimal(productQuantity).setScale(DECIMAL_PRECISION, RoundingMode.HALF_UP));
    }

    public double getPurchasePrice() {
        // Throws NullPointerException if the price string was never set, as with the constructors
        // that take no price.
        return Double.parseDouble(productPurchasePrice);
    }

    public void setProductPurchasePrice(double productPurchasePrice) {
        // Stored without rounding, unlike the quantity.
        this.productPurchasePrice = String.valueOf(productPurchasePrice);
    }

    public void setParentLineId(int parentLineId) {
        // Changes only the id, and parentProduct keeps its old value; setParentInfo moves both
        // together.
        this.parentLineId = parentLineId;
    }

    public void setProductPurchaseTax(double productPurchaseTax) {
        this.productPurchaseTax = String.valueOf(productPurchaseTax);
    }

    public void setProductTotalAmount(double productTotalAmount) {
        this.productTotalAmount = String.valueOf(productTotalAmount);
    }


    public int getParentLineId() {
        return parentLineId;
    }


    public void setParentInfo(int parentLineId, TrxLine parentProduct) {
        // Sets the parent id and the parent object together, so getParentLineId and
        // getParentProduct agree.
        this.parentLineId = parentLineId;
        this.parentProduct = parentProduct;

    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public double getPurchaseTax() {
        // Like getPurchasePrice, this throws NullPointerException until the tax string has been
        // set.
        return Double.parseDouble(productPurchaseTax);
    }

    public double getPurchasedTotalAmount() {
        // Parses the total string, with the same null and number-format limits as the other
        // parsing getters.
        return Double.parseDouble(productTotalAmount);
    }

    public String getProductPurchasedCardNumber() {
        return productPurchasedCardNumber;
    }

    public void setProductPurchasedCardNumber(String productPurchasedCardNumber) {
        this.productPurchasedCardNumber = productPurchasedCardNumber;
    }

    public boolean hasParentProduct() {
        // Checks the object, not parentLineId, so a line that has only a parent id returns false.
        return parentProduct != null;
    }

    public boolean hasRemarks() {
        // A remark made only of spaces counts as present; only null and the empty string count as
        // none.
        return remarks != null && remarks.compareTo("") != 0;
    }

    public TrxLine getParentProduct() {
        return parentProduct;
    }

    public int getDbLineId() {
        return dbLineId;
    }

    public int getParentModifierSetId() {
        return this.parentModifierSetId;
    }

    // Indexes 0-7 belong to Product; 8-19 are the line's own SOAP properties
    @Override
    public Object getProperty(int i) {
        // The int fields at 11 and 14 come back boxed as Integer, which matches the Integer type
        // getPropertyInfo declares for them. Any index outside 0 to 19 yields null.
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return super.getProperty(i);
            case 8:
                return this.productQuantity;
            case 9:
                return this.productPurchasePrice;
            case 10:
                return this.productPurchasedCardNumber;
            case 11:
                return parentModifierSetId;
            case 12:
                // The parent goes out as a whole TrxLine, so ksoap2 serializes it through these
                // same methods again, once per ancestor in the chain.
                return this.parentProduct;
            case 13:
                return this.remarks;
            case 14:
                return this.dbLineId;
            case 15:
                return this.productTotalAmount;
            case 16:
                return this.productPurchaseTax;
            case 17:
                return this.userVerificationId;
            case 18:
                return this.userVerificationName;
            case 19:
                return this.taxRuleId;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Adds the twelve indexes of its own, 8 to 19, to Product's count. The switches send only
        // 0 to 7 to Product, so the layout stays contiguous only while Product reports eight
        // properties.
        return 12 + super.getPropertyCount();
    }

    @Override
    public void setProperty(int i, Object o) {
        // Values must already have the right runtime type: strings for the amounts, text and ids,
        // an Integer at 11 and 14 (null there throws NullPointerException on unboxing), and a
        // TrxLine at 12. Amounts are stored as received, with no rounding, and unknown indexes are
        // ignored.
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                super.setProperty(i, o);
                break;
            case 8:
                this.productQuantity = (String) o;
                break;
            case 9:
                this.productPurchasePrice = (String) o;
                break;
            case 10:
                this.productPurchasedCardNumber = (String) o;
                break;
            case 11:
                parentModifierSetId = (Integer) o;
                break;
            case 12:
                this.parentProduct = (TrxLine) o;
                break;
            case 13:
                this.remarks = (String) o;
                break;
            case 14:
                this.dbLineId = (Integer) o;
                break;
            case 15:
                this.productTotalAmount = (String) o;
                break;
            case 16:
                this.productPurchaseTax = (String) o;
                break;
            case 17:
                this.userVerificationId = (String) o;
                break;
            case 18:
                this.userVerificationName = (String) o;
                break;
            case 19:
                this.taxRuleId = (String) o;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // Names and types must line up with the indexes used by getProperty and setProperty, since
        // ksoap2 pairs them by index. Index 12 is named ParentModifierProduct here while the field
        // is parentProduct.
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                super.getPropertyInfo(i, hashtable, propertyInfo);
                return;
            case 8:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductQuantity";
                return;
            case 9:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductPurchasePrice";
                return;
            case 10:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductPurchasedCardNumber";
                return;
            case 11:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "ParentModifierSetId";
                return;
            case 12:
                propertyInfo.type = TrxLine.class;
                propertyInfo.name = "ParentModifierProduct";
                return;
            case 13:
                propertyInfo.type = String.class;
                propertyInfo.name = "Remarks";
                return;
            case 14:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "DBLineId";
                return;
            case 15:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductTotalAmount";
                return;
            case 16:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductPurchaseTax";
                return;
            case 17:
                propertyInfo.type = String.class;
                propertyInfo.name = "UserVerificationId";
                return;
            case 18:
                propertyInfo.type = String.class;
                propertyInfo.name = "UserVerificationName";
                return;
            case 19:
                propertyInfo.type = String.class;
                propertyInfo.name = "TaxRuleId";
                return;
            default:
                return;
        }
    }


    /**
     * Builds the display characters for this line's discounts by matching each line discount's id
     * against the transaction summary.
     */
    public String getDiscountCharacters(ArrayList<DiscountsSummaryDTO> trxDiscountSummary) {

        String returnValue = "";

        // If either list is null or empty, the result is the empty string.
        if (transactionDiscountsList != null && transactionDiscountsList.size() > 0 && trxDiscountSummary != null && trxDiscountSummary.size() > 0) {
            for (int tLIterator = 0; tLIterator < transactionDiscountsList.size(); tLIterator++) {
                TransactionDiscountsDTO lineDiscount = transactionDiscountsList.get(tLIterator);
                for (int dSIterator = 0; dSIterator < trxDiscountSummary.size(); dSIterator++) {
                    DiscountsSummaryDTO discountsSummary = trxDiscountSummary.get(dSIterator);
                    if (lineDiscount.getDiscountId() == discountsSummary.getDiscountId()) {
                        String displayChar = discountsSummary.getDisplayChar();
                        // Each match goes in front of the text already collected, so the
                        // characters come out in reverse order. With line discounts 3 then 7 and a
                        // summary mapping 3 to "A" and 7 to "B", the result is "BA". A null
                        // display char adds nothing, and two summary entries with one id both add
                        // their characters.
                        returnValue = (displayChar == null ? "" : displayChar) + returnValue;
                    }
                }
            }

        }
        return returnValue;
    }


    public boolean isSavedLine() {
        // Only -1 counts as unsaved. The no-argument constructor sets -1, while constructors that
        // take no dbLineId leave the int default 0, which reads as saved.
        return dbLineId != -1;
    }

    public String getProductPurchasePrice() {
        // Returns the raw string, unlike getPurchasePrice, and it may be null.
        return productPurchasePrice;
    }

    public String getProductPurchaseTax() {
        return productPurchaseTax;
    }

    public String getProductTotalAmount() {
        return productTotalAmount;
    }

    /**
     * Builds the copy through the full constructor. The parent chain is cloned recursively, so the
     * copy's parent is a new object rather than the original's. The discounts list is the same
     * object, so a change to it shows in both lines. The values that are not constructor arguments
     * are carried over by copyDetailsTo.
     */
    @Override
    public TrxLine clone() {
        // getProductQuantity parses "1.50000" back to 1.5, and the constructor rounds it to the
        // same string again, so the quantity survives the round trip. The price, tax and total
        // strings are passed on unchanged.
        return copyDetailsTo(new TrxLine(getProductId(),
                getProductName(),
                getProductDescription(),
                getProductPrice(),
                getProductType(),
                getDisplayGroup(),
                getDisplayInPos(),
                isCardProduct(),
                getLineId(),
                getProductCategory(),
                getGuid(),
                getProductImageFileName(),
                isInvokeCustomerRegistration(),
                getAutoGenerateCardNumber(),
                getButtonColor(),
                getTextColor(),
                getTaxPercentage(),
                getDisplayGroupId(),
                getTrxHeaderRemarksMandatory(),
                getTrxLineRemarksMandatory(),
                getBarcode(),
                getParentLineId(),
                getProductQuantity(),
                getProductPurchasePrice(),
                getProductPurchaseTax(),
                getProductTotalAmount(),
                getProductPurchasedCardNumber(),
                getDbLineId(),
                parentModifierSetId,
                getParentProduct()!=null ? getParentProduct().clone() : null,
                getRemarks(),
                getTransactionDiscountsList()
        ));
    }

    /**
     * Carries the group meal flag, the user verification and the tax rule over to a copy of this
     * line, since the clones' constructors do not take them.
     */
    protected <T extends TrxLine> T copyDetailsTo(T copy) {
        // Overwrites whatever the constructor left in these fields of the copy. Returning the copy
        // typed as T lets a subclass pass in its own type and get that type back.
        copy.isGroupMeal = isGroupMeal;
        copy.userVerificationId = userVerificationId;
        copy.userVerificationName = userVerificationName;
        copy.taxRuleId = taxRuleId;
        return copy;
    }
}
