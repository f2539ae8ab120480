/*
 * Represents a transaction line for a combo product: the base TrxLine fields plus a list of main
 * products (lines with modifiers) and a list of category groups. The two lists are not serialized
 * directly. convertListToSoapObject must run before ksoap2 serialization to wrap each list in a
 * SoapObject, and getProperty exposes those wrappers at indices 20 and 21, after the parent's
 * indices 0 to 19. Lookup and replace methods find entries by category id or guid and throw a
 * plain Exception when nothing matches. clone deep-copies the main products and only those
 * categories that still hold products.
 */
package com.talrero.parafaithhlibrary.transaction;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TrxComboLine extends TrxLine implements KvmSerializable, Serializable {

    /**
     * Names for the two wrapper parameters and for the item elements inside them, in the same
     * roles as the last four arguments of convertListToSoapObject.
     */
    public static final String MAPPING_PARAMETER_PRODUCT = "comboProducts";
    public static final String MAPPING_PARAMETER_CATEGORY = "comboCategoryProducts";
    public static final String MAPPING_ELEMENT_PRODUCT = "TrxLineWithModifier";
    public static final String MAPPING_ELEMENT_CATEGORY = "TrxComboCategory";
    /**
     * Either list may be null; hasMainProducts and hasCategories treat null and empty the same.
     */
    private ArrayList<TrxLineWithModifier> comboProducts;
    private ArrayList<TrxComboCategory> comboCategories;
    /**
     * Built by convertListToSoapObject, or assigned by setProperty while deserializing; null
     * whenever the matching list was null or empty at the last conversion.
     */
    SoapObject comboProductsObject;
    SoapObject comboCategoriesObject;

    /**
     * Stores the caller's lists by reference, so later changes a caller makes to them show up in
     * this line; the wrapper SoapObjects stay null until convertListToSoapObject runs.
     */
    public TrxComboLine(int productId, String productName, String productDescription, String productPrice,
                        String productType, String displayGroup, String displayInPos, boolean isCardProduct,
                        int lineId, ProductCategory productCategory, String guid, String productImageFileName,
                        boolean invokeCustomerRegistration, String autoGenerateCardNumber,
                        String buttonColor, String textColor, double taxPercentage, int displayGroupId,
                        String trxHeaderRemarksMandatory, String trxLineRemarksMandatory, String barcode,
                        int parentLineId, double productQuantity, String productPurchasePrice,
                        String productPurchaseTax, String productTotalAmount, String productPurchasedCardNumber,
                        int dbLineId, int parentModifierSetId, TrxLine parentProduct, String remarks,
                        ArrayList<TransactionDiscountsDTO> transactionDiscountsList,
                        ArrayList<TrxLineWithModifier> comboProducts, ArrayList<TrxComboCategory> comboCategories) {
        super(productId, productName, productDescription, productPrice, productType, displayGroup, displayInPos,
                isCardProduct, lineId, productCategory, guid, productImageFileName, invokeCustomerRegistration,
                autoGenerateCardNumber, buttonColor, textColor, taxPercentage, displayGroupId,
                trxHeaderRemarksMandatory, trxLineRemarksMandatory, barcode, parentLineId, productQuantity,
                productPurchasePrice, productPurchaseTax, productTotalAmount, productPurchasedCardNumber,
                dbLineId, parentModifierSetId, parentProduct, remarks, transactionDiscountsList);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    public TrxComboLine(int productId, String productName, String productDescription, String productPrice,
                        String productType, String displayGroup, String displayInPos, boolean isCardProduct,
                        boolean isGroupParentProduct, int lineId, ProductCategory productCategory,
                        String guid, String productImageFileName, boolean invokeCustomerRegistration,
                        String autoGenerateCardNumber, String buttonColor, String textColor,
                        double taxPercentage, int displayGroupId, String trxHeaderRemarksMandatory,
                        String trxLineRemarksMandatory, String barcode, int parentLineId,
                        double productQuantity, String productPurchasePrice, String productPurchaseTax,
                        String productTotalAmount, String productPurchasedCardNumber, int dbLineId,
                        int parentModifierSetId, TrxLine parentProduct, String remarks,
                        ArrayList<TransactionDiscountsDTO> transactionDiscountsList,
                        ArrayList<TrxLineWithModifier> comboProducts, ArrayList<TrxComboCategory> comboCategories) {
        super(productId, productName, productDescription, productPrice, productType, displayGroup, displayInPos,
                isCardProduct, isGroupParentProduct, lineId, productCategory, guid, productImageFileName,
                invokeCustomerRegistration, autoGenerateCardNumber, buttonColor, textColor, taxPercentage,
                displayGroupId, trxHeaderRemarksMandatory, trxLineRemarksMandatory, barcode, parentLineId,
                productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount,
                productPurchasedCardNumber, dbLineId, parentModifierSetId, parentProduct, remarks,
                transactionDiscountsList);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    /**
     * Leaves both lists null, so the has-methods return false and getComboCategory throws.
     * replaceMainProduct and replaceCategory read the list size directly and so require the lists
     * to be set first.
     */
    public TrxComboLine() {
        this.comboCategories = null;
        this.comboProducts = null;
    }

    /**
     * Unlike the other short constructors, this one takes an int quantity and no remark, line id
     * or discount list; it passes a fixed empty string and null to the parent for two of its
     * arguments.
     */
    public TrxComboLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct,
                        int displayGroupId, String displayGroup, int productQuantity, double productPurchasePrice,
                        double productPurchaseTax, double productTotalAmount,ArrayList<TrxLineWithModifier> comboProducts,
                        ArrayList<TrxComboCategory> comboCategories) {
        super(productId, productName, productDescription, productType, isCardProduct, "", displayGroupId, displayGroup,
                productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount, null);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    /**
     * This and the next constructor forward the same values to one parent constructor and differ
     * only in the order of isGroupParentProduct among their own parameters.
     */
    public TrxComboLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct,
                        int displayGroupId, String displayGroup, double productQuantity, double productPurchasePrice,
                        double productPurchaseTax, double productTotalAmount, String trxLineRemark, int dbLineId,
                        boolean isGroupParentProduct, ArrayList<TransactionDiscountsDTO> transactionDiscountsList,
                        ArrayList<TrxLineWithModifier> comboProducts, ArrayList<TrxComboCategory> comboCategories) {
        super(productId, productName, productDescription, productType, isCardProduct, "", displayGroupId, displayGroup,
                productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount, null, trxLineRemark,
                dbLineId, isGroupParentProduct, transactionDiscountsList);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    public TrxComboLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct,
                        boolean isGroupParentProduct, int displayGroupId, String displayGroup, double productQuantity,
                        double productPurchasePrice, double productPurchaseTax, double productTotalAmount, String trxLineRemark,
                        int dbLineId, ArrayList<TransactionDiscountsDTO> transactionDiscountsList,
                        ArrayList<TrxLineWithModifier> comboProducts, ArrayList<TrxComboCategory> comboCategories) {
        super(productId, productName, productDescription, productType, isCardProduct, "", displayGroupId, displayGroup,
                productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount, null, trxLineRemark,
                dbLineId, isGroupParentProduct, transactionDiscountsList);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    /**
     * Adds a user verification id and name, which go straight to the parent; the combo lists are
     * stored as given.
     */
    public TrxComboLine(int productId, String productName, String productDescription, String productType, boolean isCardProduct,
                        boolean isGroupParentProduct, String userVerificationId, String userVerificationName, int displayGroupId,
                        String displayGroup, double productQuantity, double productPurchasePrice, double productPurchaseTax,
                        double productTotalAmount, String trxLineRemark, int dbLineId,
                        ArrayList<TransactionDiscountsDTO> transactionDiscountsList,
                        ArrayList<TrxLineWithModifier> comboProducts, ArrayList<TrxComboCategory> comboCategories) {
        super(productId, productName, productDescription, productType, isCardProduct, "", displayGroupId, displayGroup,
                productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount, null, trxLineRemark,
                dbLineId, isGroupParentProduct, userVerificationId, userVerificationName, transactionDiscountsList);
        this.comboProducts = comboProducts;
        this.comboCategories = comboCategories;
    }

    public boolean hasMainProducts() {
        return this.comboProducts != null && this.comboProducts.size() > 0;
    }

    public ArrayList<TrxLineWithModifier> getComboProducts() {
        return this.comboProducts;
    }

    public boolean hasCategories() {
        return this.comboCategories != null && this.comboCategories.size() > 0;
    }

    public ArrayList<TrxComboCategory> getComboCategories() {
        return this.comboCategories;
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins: for ids
     * [3, 5, 3], a lookup of 3 returns the third entry. A null list or no match ends in the
     * "Unable to find category" exception, never a null return.
     */
    public TrxComboCategory getComboCategory(int categoryId) throws Exception {
        TrxComboCategory trxComboCategory = null;
        for (int cCIterator = 0; this.comboCategories != null && this.comboCategories.size() > cCIterator; cCIterator++)
            if (this.comboCategories.get(cCIterator).getCategoryId() == categoryId)
                trxComboCategory = this.comboCategories.get(cCIterator);
        if (trxComboCategory == null)
            throw new Exception("Unable to find category");
        return trxComboCategory;
    }

    /**
     * Both wrappers are reset first, so a list emptied since an earlier call does not leave a
     * stale wrapper behind for getProperty. Each item is added in list order under the same
     * element name; a null or empty list leaves its wrapper null. Call this again after any change
     * to the lists, because the wrappers are not rebuilt automatically.
     */
    public void convertListToSoapObject(String wsdlTargetNamespace, String cProductsParameterName, String cCategoriesParameterName,
                                        String productElementName, String categoryElementName) {
        this.comboProductsObject = null;
        this.comboCategoriesObject = null;

        if (this.comboProducts != null && this.comboProducts.size() > 0) {
            this.comboProductsObject = new SoapObject(wsdlTargetNamespace, cProductsParameterName);
            for (int mSetIterator = 0; mSetIterator < this.comboProducts.size(); mSetIterator++)
                this.comboProductsObject.addProperty(productElementName, this.comboProducts.get(mSetIterator));
        }
        if (this.comboCategories != null && this.comboCategories.size() > 0) {
            this.comboCategoriesObject = new SoapObject(wsdlTargetNamespace, cCategoriesParameterName);
            for (int mSetIterator = 0; mSetIterator < this.comboCategories.size(); mSetIterator++)
                this.comboCategoriesObject.addProperty(categoryElementName, this.comboCategories.get(mSetIterator));
        }
    }

    /**
     * ksoap2 reads properties by index: 0 to 19 come from TrxLine, 20 and 21 are the wrappers. The
     * fixed case values line up with getPropertyCount only while the parent reports twenty
     * properties.
     */
    public Object getProperty(int index) {
        Object property;
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                property = super.getProperty(index);
                break;
            case 20:
                // Returns the wrapper rather than the list, so it is null unless
                // convertListToSoapObject has run with a non-empty product list.
                property = this.comboProductsObject;
                break;
            case 21:
                property = this.comboCategoriesObject;
                break;
            // Any index past 21, or a negative one, yields null instead of an exception.
            default:
                property = null;
                break;
        }
        return property;
    }

    public int getPropertyCount() {
        // The two extra properties are the product and category wrappers at indices 20 and 21.
        return super.getPropertyCount() + 2;
    }

    /**
     * Values for 20 and 21 are cast to SoapObject, so any other type throws ClassCastException.
     * Only the wrapper fields change; comboProducts and comboCategories are not rebuilt from them.
     * Indices outside 0 to 21 are ignored silently.
     */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                super.setProperty(index, value);
                break;
            case 20:
                this.comboProductsObject = (SoapObject) value;
                break;
            case 21:
                this.comboCategoriesObject = (SoapObject) value;
                break;
        }
    }

    /**
     * For the two combo indices, only type and name are filled in on the supplied PropertyInfo;
     * other indices defer to TrxLine, and out-of-range ones leave info untouched.
     */
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                super.getPropertyInfo(index, hashtable, info);
                break;
            case 20:
                info.type = SoapObject.class;
                info.name = "ComboProducts";
                break;
            case 21:
                info.type = SoapObject.class;
                info.name = "ComboCategoryProducts";
                break;
        }
    }

    /**
     * Matches by guid, null-safely: a null guid on existingLine matches the first product whose
     * guid is also null. The loop condition stops after the first replacement, so for guids [a, b,
     * b] replacing b changes only index 1. If nothing matches, the exception is thrown and the
     * list is unchanged.
     */
    public void replaceMainProduct(TrxLineWithModifier existingLine, TrxLineWithModifier newLine) throws Exception {
        int existingLineIndex = -1;
        for (int cMPIterator = 0; existingLineIndex == -1 && this.comboProducts.size() > cMPIterator; cMPIterator++)
            if (existingLine.getGuid() == null ? this.comboProducts.get(cMPIterator).getGuid() == null
                    : existingLine.getGuid().equals(this.comboProducts.get(cMPIterator).getGuid())) {
                this.comboProducts.set(cMPIterator, newLine);
                existingLineIndex = cMPIterator;
            }
        if (existingLineIndex == -1)
            throw new Exception("Combo main product not found to replace");
    }

    /**
     * Matches on categoryId only, replacing just the first entry with that id; the new category's
     * own id is not checked. It throws when no id matches.
     */
    public void replaceCategory(TrxComboCategory existingCategory, TrxComboCategory newCategory) throws Exception {
        int existingCategoryIndex = -1;
        for (int cCIterator = 0; existingCategoryIndex == -1 && this.comboCategories.size() > cCIterator; cCIterator++)
            if (this.comboCategories.get(cCIterator).getCategoryId() == existingCategory.getCategoryId()) {
                this.comboCategories.set(cCIterator, newCategory);
                existingCategoryIndex = cCIterator;
            }
        if (existingCategoryIndex == -1)
            throw new Exception("Category not found to replace");
    }

    /**
     * The copy gets its own cloned main products and a cloned parent product, but shares the same
     * discount list reference. Empty lists become null in the copy because the has-methods gate
     * the copying. The wrapper SoapObjects are not carried over, so call convertListToSoapObject
     * on the clone before serializing it.
     */
    public TrxComboLine clone() {
        ArrayList<TrxLineWithModifier> mainProducts = null;
        ArrayList<TrxComboCategory> comboCategories = null;
        TrxComboCategory trxComboCategory;
        ArrayList<TrxComboCategory> trxComboCategories;

        if (hasMainProducts()) {
            mainProducts = new ArrayList<>();
            for (int mPIterator = 0; mPIterator < this.comboProducts.size(); mPIterator++)
                mainProducts.add(this.comboProducts.get(mPIterator).clone());
        }
        if (hasCategories()) {
            comboCategories = new ArrayList<>();
            trxComboCategories = getComboCategories();
            for (int cCIterator = 0; trxComboCategories != null && cCIterator < trxComboCategories.size(); cCIterator++) {
                trxComboCategory = trxComboCategories.get(cCIterator);
                // Categories without products are dropped here, so the copy can hold fewer
                // categories than the original. If every category is dropped, the copy gets an
                // empty, non-null list.
                if (trxComboCategory.hasProducts())
                    comboCategories.add(trxComboCategory.clone());
            }
        }
        TrxComboLine trxComboLine = new TrxComboLine(
                getProductId(),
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
                getParentModifierSetId(),
                getParentProduct() == null ? null : getParentProduct().clone(),
                getRemarks(),
                getTransactionDiscountsList(),
                mainProducts,
                comboCategories
        );
        // Further details not passed through the constructor are copied onto the new line by
        // copyDetailsTo, whose result is what this method returns.
        return copyDetailsTo(trxComboLine);
    }
}
