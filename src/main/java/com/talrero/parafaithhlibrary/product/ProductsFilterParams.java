/*
 * Request object that ksoap2 serializes into SOAP properties for a product query. The serializer
 * asks getPropertyCount for the number of properties. For each index from 0 to 16 it calls
 * getPropertyInfo for the element name and type, and getProperty for the value; setProperty writes
 * back through the same indexes. The three switches and the count must stay aligned, because index
 * N has to mean the same field in each. Fields the constructor does not set keep the defaults
 * declared below.
 */
package com.talrero.parafaithhlibrary.product;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ProductsFilterParams implements KvmSerializable {

    /**
     * Defaults of empty string, -1 and false are what getProperty returns for any field no caller
     * has set, so they are handed to the serializer as real values, not left out.
     */
    private String machineName = "";
    private boolean requiresCardProduct = false;
    private int siteId = -1;
    private String dateOfPurchase = "";
    private int languageId = -1;
    private boolean newCard = false;
    private String cardNumber = "";
    private String loginId = "";
    private String languageCode = "";
    private String productTypeExclude = "";
    private int productTypeId = -1;
    private int productId = -1;
    private boolean showProductContents = false;
    private String productType = "";
    private String deviceType = "";
    private boolean validateCard = false;
    private boolean fetchUpsellProduct = false;

    /**
     * This class never applies it: deviceType stays empty unless it is passed to the ten-argument
     * constructor or set through setProperty index 14.
     */
    public static final String DEVICE_TYPE = "Tablet";
    /**
     * Date pattern in java.text.SimpleDateFormat style: a four-digit year, two-digit month and
     * two-digit day joined by hyphens. dateOfPurchase is kept as a plain String, and this class
     * does not check it against the pattern.
     */
    public static final String FORMAT_DATE_OF_PURCHASE = "yyyy-MM-dd";

    /**
     * Leaves every field at its declared default, so the fields can then be filled through
     * setProperty by index.
     */
    public ProductsFilterParams() { }
    /**
     * Sets ten of the seventeen fields; newCard, loginId, languageCode, productTypeExclude,
     * productTypeId, showProductContents and productType keep their defaults. The macAddress
     * argument becomes the MachineName property.
     */
    public ProductsFilterParams(String macAddress,
                                String cardNumber,
                                String dateOfPurchase,
                                String deviceType,
                                boolean validateCard,
                                int languageId,
                                boolean requiresCardProduct,
                                int siteId,
                                boolean fetchUpsellProduct,
                                int productId) {
        // Chains to the empty constructor; field initializers run in either case, so this call
        // adds nothing beyond the declared defaults.
        this();
        this.machineName = macAddress;
        this.cardNumber = cardNumber;
        this.dateOfPurchase = dateOfPurchase;
        this.deviceType = deviceType;
        this.validateCard = validateCard;
        this.languageId = languageId;
        this.requiresCardProduct = requiresCardProduct;
        this.siteId = siteId;
        this.fetchUpsellProduct = fetchUpsellProduct;
        this.productId = productId;
    }
    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each switch below, which cover indexes 0 to 16. A
        // larger count would make getProperty return null and leave propertyInfo unset for the
        // extra indexes.
        return 17;
    }

    @Override
    public void setProperty(int index, Object value) {
        // Casts value to the field's type, so a value of another type throws ClassCastException. A
        // null for an int or boolean field throws NullPointerException when it is unboxed. An
        // index outside 0 to 16 matches no case and is silently ignored.
        switch (index) {
            case 0:
                this.machineName = (String) value;
                break;
            case 1:
                this.requiresCardProduct = (Boolean) value;
                break;
            case 2:
                this.siteId = (Integer) value;
                break;
            case 3:
                this.dateOfPurchase = (String) value;
                break;
            case 4:
                this.languageId = (Integer) value;
                break;
            case 5:
                this.newCard = (Boolean) value;
                break;
            case 6:
                this.cardNumber = (String) value;
                break;
            case 7:
                this.loginId = (String) value;
                break;
            case 8:
                this.languageCode = (String) value;
                break;
            case 9:
                this.productTypeExclude = (String) value;
                break;
            case 10:
                this.productTypeId = (Integer) value;
                break;
            case 11:
                this.productId = (Integer) value;
                break;
            case 12:
                this.showProductContents = (Boolean) value;
                break;
            case 13:
                this.productType = (String) value;
                break;
            case 14:
                this.deviceType = (String) value;
                break;
            case 15:
                this.validateCard = (Boolean) value;
                break;
            case 16:
                this.fetchUpsellProduct = (Boolean) value;
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable metadata, PropertyInfo propertyInfo) {
        // Sets the element name and ksoap2 type class for each index; these names are the exact
        // element names written into the request. An index outside 0 to 16 leaves propertyInfo as
        // it was.
        switch (index) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "MachineName";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "RequiresCardProduct";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "SiteId";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "DateOfPurchase";
                break;
            case 4:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "LanguageId";
                break;
            case 5:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "NewCard";
                break;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "CardNumber";
                break;
            case 7:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "LoginId";
                break;
            case 8:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "LanguageCode";
                break;
            case 9:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "ProductTypeExclude";
                break;
            case 10:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "ProductTypeId";
                break;
            case 11:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "ProductId";
                break;
            case 12:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "ShowProductContents";
                break;
            case 13:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "ProductType";
                break;
            case 14:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "DeviceType";
                break;
            case 15:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "ValidateCard";
                break;
            case 16:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "FetchUpsellProduct";
                break;
        }
    }

    @Override
    public Object getProperty(int i) {
        // Primitive fields are autoboxed, so for example siteId -1 comes back as Integer -1,
        // matching the INTEGER_CLASS type declared for index 2.
        Object element;
        switch (i)
        {
            case 0:
                element = this.machineName;
                break;
            case 1:
                element = this.requiresCardProduct;
                break;
            case 2:
                element = this.siteId;
                break;
            case 3:
                element = this.dateOfPurchase;
                break;
            case 4:
                element = this.languageId;
                break;
            case 5:
                element = this.newCard;
                break;
            case 6:
                element = this.cardNumber;
                break;
            case 7:
                element = this.loginId;
                break;
            case 8:
                element = this.languageCode;
                break;
            case 9:
                element = this.productTypeExclude;
                break;
            case 10:
                element = this.productTypeId;
                break;
            case 11:
                element = this.productId;
                break;
            case 12:
                element = this.showProductContents;
                break;
            case 13:
                element = this.productType;
                break;
            case 14:
                element = this.deviceType;
                break;
            case 15:
                element = this.validateCard;
                break;
            case 16:
                element = this.fetchUpsellProduct;
                break;
            // Indexes beyond the declared count return null.
            default:
                element = null;
        }
        return element;
    }
}
