/*
 * Describes a product the POS offers and serializes a part of it for ksoap2 calls. Most
 * constructors chain into the three-argument or ten-argument one, each setting a different subset
 * of fields. getProperty, setProperty and getPropertyInfo must agree index by index on the same
 * eight values: ProductId, ProductName, ProductType, IsCardProduct, IsGroupMeal, Guid,
 * AutoGenerateCardNumber and LineId. The other fields, such as price, description, colours and
 * tax, are kept locally and are not sent.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A product as the POS offers it. For SOAP it exposes eight properties, indexed 0 to 7, which
 * subclasses such as TrxLine extend with their own after index 7. Fields a constructor does not
 * take keep their defaults: 0, false, or null for Strings.
 */
public class Product implements KvmSerializable, Serializable {
    private int productId;
    private String productName;
    private String productDescription;
    /**
     * Price is kept as text and is not among the SOAP properties.
     */
    private String productPrice;
    private String productType;
    private String displayGroup;
    private String displayInPos;
    private boolean isCardProduct;
    private int lineId;
    private ProductCategory productCategory;
    /**
     * Protected so subclasses can set it directly; sent as property 5.
     */
    protected String guid;
    private String productImageFileName;
    private boolean isInvokeCustomerRegistration;
    private String autoGenerateCardNumber;
    private String buttonColor;
    private String textColor;
    /**
     * Set only by the two longest constructors; otherwise 0.
     */
    private double taxPercentage;
    private int displayGroupId;
    private String trxHeaderRemarksMandatory;
    private String trxLineRemarksMandatory;
    private String barcode;
    /**
     * Set only by the constructors that take isGroupMeal, or through setProperty index 4; sent as
     * property 4.
     */
    protected boolean isGroupMeal;
    /**
     * Set only through setMinimumQuantity and not among the eight SOAP properties.
     */
    private int minimumQuantity;

    /**
     * Leaves every field at its default; setProperty can then fill the eight SOAP values one index
     * at a time.
     */
    public Product() {
    }

    public Product(int productId, String productName, String productPrice) {
        this.productId = productId;
        this.productName = productName;
        this.productPrice = productPrice;
    }

    public Product(int productId, String productName, String productPrice, String autoGenerateCardNumber) {
        this(productId, productName, productPrice);
        this.autoGenerateCardNumber = autoGenerateCardNumber;
    }

    /**
     * Chosen over the (int, String, String, String) form by its int fourth argument: Product(5,
     * "Tea", "FOOD", 3) sets type "FOOD" and lineId 3, while Product(5, "Tea", "2.50", "Y") sets
     * price "2.50" and autoGenerateCardNumber "Y". This one chains nowhere, so price stays null.
     */
    public Product(int productId, String productName, String productType, int lineId) {
        this.productId = productId;
        this.productName = productName;
        this.productType = productType;
        this.lineId = lineId;
    }

    /**
     * Sets the price and card-number fields through the chain, then type and the card flag.
     */
    public Product(int productId, String productName, String productType, boolean isCardProduct, String productPrice, String autoGenerateCardNumber) {
        this(productId, productName, productPrice, autoGenerateCardNumber);
        this.productType = productType;
        this.isCardProduct = isCardProduct;
    }

    /**
     * The shared base of most longer constructors; its argument order is displayGroup, category,
     * displayInPos, price.
     */
    public Product(int productId, String productName, String productDescription, String productType, String displayGroup, ProductCategory category, String displayInPos, String productPrice, boolean isCardProduct, String guid) {
        this(productId, productName, productPrice);
        this.productDescription = productDescription;
        this.productType = productType;
        this.displayGroup = displayGroup;
        this.productCategory = category;
        this.displayInPos = displayInPos;
        this.isCardProduct = isCardProduct;
        this.guid = guid;
    }

    /**
     * Passes null for the price, so productPrice stays null.
     */
    public Product(int productId, String productName, String productDescription, String productType, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String guid, String autoGenerateCardNumber) {
        this(productId, productName, productDescription, productType, displayGroup, category, displayInPos, null, isCardProduct, guid);
        this.autoGenerateCardNumber = autoGenerateCardNumber;
    }

    /**
     * Same values as the base constructor but with price before displayGroup; both are Strings, so
     * only the position of the ProductCategory argument decides which overload a call reaches.
     */
    public Product(int productId, String productName, String productDescription, String productType, String productPrice, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String guid) {
        this(productId, productName, productDescription, productType, displayGroup, category, displayInPos, productPrice, isCardProduct, guid);
    }

    /**
     * displayInPos, price and guid are passed as null; only this form and the next set
     * displayGroupId without the long list.
     */
    public Product(int productId, String productName, String productDescription, String productType, boolean isCardProduct, int displayGroupId, String displayGroup, ProductCategory category) {
        this(productId, productName, productDescription, productType, displayGroup, category, null, null, isCardProduct, null);
        this.displayGroupId = displayGroupId;
    }

    public Product(int productId, String productName, String productDescription, String productType, boolean isCardProduct, int displayGroupId, String displayGroup, ProductCategory category, boolean isGroupMeal) {
        this(productId, productName, productDescription, productType, isCardProduct, displayGroupId, displayGroup, category);
        this.isGroupMeal = isGroupMeal;
    }

    /**
     * Chains to the base for the shared fields, then sets the rest; lineId set here is the value
     * sent as property 7.
     */
    public Product(int productId, String productName, String productDescription, String productPrice, String productType, String displayGroup, String displayInPos, boolean isCardProduct, int lineId, ProductCategory productCategory, String guid, String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber, String buttonColor, String textColor, double taxPercentage, int displayGroupId, String trxHeaderRemarksMandatory, String trxLineRemarksMandatory, String barcode) {
        this(productId, productName, productDescription, productType, displayGroup, productCategory, displayInPos, productPrice, isCardProduct, guid);
        this.lineId = lineId;
        this.productImageFileName = productImageFileName;
        this.isInvokeCustomerRegistration = isInvokeCustomerRegistration;
        this.autoGenerateCardNumber = autoGenerateCardNumber;
        this.buttonColor = buttonColor;
        this.textColor = textColor;
        this.taxPercentage = taxPercentage;
        this.displayGroupId = displayGroupId;
        this.trxHeaderRemarksMandatory = trxHeaderRemarksMandatory;
        this.trxLineRemarksMandatory = trxLineRemarksMandatory;
        this.barcode = barcode;
    }

    /**
     * The same as the previous constructor with isGroupMeal inserted after isCardProduct.
     */
    public Product(int productId, String productName, String productDescription, String productPrice, String productType, String displayGroup, String displayInPos, boolean isCardProduct, boolean isGroupMeal, int lineId, ProductCategory productCategory, String guid, String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber, String buttonColor, String textColor, double taxPercentage, int displayGroupId, String trxHeaderRemarksMandatory, String trxLineRemarksMandatory, String barcode) {
        this(productId, productName, productDescription, productPrice, productType, displayGroup, displayInPos, isCardProduct, lineId, productCategory, guid, productImageFileName, isInvokeCustomerRegistration, autoGenerateCardNumber, buttonColor, textColor, taxPercentage, displayGroupId, trxHeaderRemarksMandatory, trxLineRemarksMandatory, barcode);
        this.isGroupMeal = isGroupMeal;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getDisplayGroup() {
        return displayGroup;
    }

    public String getDisplayInPos() {
        return displayInPos;
    }

    public boolean isCardProduct() {
        return isCardProduct;
    }

    public int getLineId() {
        return lineId;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public String getGuid() {
        return guid;
    }

    public String getProductImageFileName() {
        return productImageFileName;
    }

    public boolean isInvokeCustomerRegistration() {
        return isInvokeCustomerRegistration;
    }

    public String getAutoGenerateCardNumber() {
        return autoGenerateCardNumber;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public int getDisplayGroupId() {
        return displayGroupId;
    }

    public String getTrxHeaderRemarksMandatory() {
        return trxHeaderRemarksMandatory;
    }

    public String getTrxLineRemarksMandatory() {
        return trxLineRemarksMandatory;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setMinimumQuantity(int minimumQuantity) {
        this.minimumQuantity = minimumQuantity;
    }

    @Override
    public Object getProperty(int i) {
        // Ints and booleans come back autoboxed as Integer and Boolean; any index outside 0 to 7
        // gives null.
        switch (i) {
            case 0:
                return this.productId;
            case 1:
                return this.productName;
            case 2:
                return this.productType;
            case 3:
                return this.isCardProduct;
            case 4:
                return this.isGroupMeal;
            case 5:
                return this.guid;
            case 6:
                return this.autoGenerateCardNumber;
            case 7:
                return this.lineId;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Tells the serializer to ask for indices 0 to 7; a larger count without matching cases in
        // all three switches would send null values.
        return 8;
    }

    @Override
    public void setProperty(int i, Object o) {
        // Casts are unchecked: a value of the wrong type throws ClassCastException, and null for
        // indices 0, 3, 4 or 7 throws NullPointerException on unboxing; other indices are ignored.
        switch (i) {
            case 0:
                this.productId = (Integer) o;
                break;
            case 1:
                this.productName = (String) o;
                break;
            case 2:
                this.productType = (String) o;
                break;
            case 3:
                this.isCardProduct = (Boolean) o;
                break;
            case 4:
                this.isGroupMeal = (Boolean) o;
                break;
            case 5:
                this.guid = (String) o;
                break;
            case 6:
                this.autoGenerateCardNumber = (String) o;
                break;
            case 7:
                this.lineId = (Integer) o;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // The names set here are the element names on the wire and must line up with getProperty's
        // indices; for an unknown index propertyInfo is left unchanged.
        switch (i) {
            case 0:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "ProductId";
                return;
            case 1:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductName";
                return;
            case 2:
                propertyInfo.type = String.class;
                propertyInfo.name = "ProductType";
                return;
            case 3:
                propertyInfo.type = Boolean.class;
                propertyInfo.name = "IsCardProduct";
                return;
            case 4:
                propertyInfo.type = Boolean.class;
                propertyInfo.name = "IsGroupMeal";
                return;
            case 5:
                propertyInfo.type = String.class;
                propertyInfo.name = "Guid";
                return;
            case 6:
                propertyInfo.type = String.class;
                propertyInfo.name = "AutoGenerateCardNumber";
                return;
            case 7:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "LineId";
                return;
            default:
                return;
        }
    }
}
