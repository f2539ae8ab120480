/*
 * Extends a transaction line with a list of modifier sets and exposes that list to ksoap2 as one
 * extra property after the ones the superclass handles. The list is not serialized directly:
 * convertListToSoapObject wraps the current list in a cached SoapObject, and getProperty(20)
 * returns that cache. The conversion therefore has to run after the list is final and before the
 * line is sent. Each set's own modifiers appear only once that set's convertListToSoapObject has
 * built its own cache. clone deep-copies the sets and their selected modifier lines, and
 * hasDiscount and getdiscount read the inherited discount list.
 */
package com.talrero.parafaithhlibrary.transaction;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TrxLineWithModifier extends TrxLine implements KvmSerializable, Serializable {
    public static final String MAPPING_PARAMETER = "modifierSets";
    public static final String MAPPING_ELEMENT = "TrxModifierSet";
    /**
     * Stored exactly as each constructor receives it, with no copy, so later changes the caller
     * makes to the list show up here. Null means no sets, and getModifierSetCount and
     * hasModifierSets treat null and empty the same way.
     */
    private ArrayList<TrxModifierSet> pModifierSetList;
    /**
     * Changed only by convertListToSoapObject or by setProperty(20), never by edits to the list.
     * It goes stale if sets are added or removed after conversion, and it stays null until the
     * first conversion.
     */
    private SoapObject modifierSetObject;

    /**
     * Takes every field, including line ids, parent product and discounts, so clone can rebuild a
     * complete copy through this one constructor.
     */
    public TrxLineWithModifier(int productId, String productName, String productDescription, String productPrice, String productType, String displayGroup, String displayInPos, boolean isCardProduct, int lineId, ProductCategory productCategory, String guid, String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber, String buttonColor, String textColor, double taxPercentage, int displayGroupId, String trxHeaderRemarksMandatory, String trxLineRemarksMandatory, String barcode, int parentLineId, double productQuantity, String productPurchasePrice, String productPurchaseTax, String productTotalAmount, String productPurchasedCardNumber, int dbLineId, int parentModifierSetId, TrxLine parentProduct, String remarks, ArrayList<TransactionDiscountsDTO> transactionDiscountsList, ArrayList<TrxModifierSet> pModifierSetList) {
        super(productId, productName, productDescription, productPrice, productType, displayGroup, displayInPos, isCardProduct, lineId, productCategory, guid, productImageFileName, isInvokeCustomerRegistration, autoGenerateCardNumber, buttonColor, textColor, taxPercentage, displayGroupId, trxHeaderRemarksMandatory, trxLineRemarksMandatory, barcode, parentLineId, productQuantity, productPurchasePrice, productPurchaseTax, productTotalAmount, productPurchasedCardNumber, dbLineId, parentModifierSetId, parentProduct, remarks, transactionDiscountsList);

        this.pModifierSetList = pModifierSetList;
    }

    /**
     * Leaves the sets null, so getModifierSetCount returns 0, hasModifierSets returns false and
     * property 20 stays null until a conversion runs.
     */
    public TrxLineWithModifier() {
        pModifierSetList = null;
    }

    public TrxLineWithModifier(int productId, String productName, String productDescription, String productType, int productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String autoGenerateCardNumber, ArrayList<TrxModifierSet> modifierSetList) {
        super(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos, autoGenerateCardNumber, isCardProduct);
        this.pModifierSetList = modifierSetList;
    }

    public TrxLineWithModifier(int productId, String productName, String productDescription, String productType, int productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, ArrayList<TrxModifierSet> modifierSetList) {
        super(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos, isCardProduct);
        this.pModifierSetList = modifierSetList;
    }

    public TrxLineWithModifier(int pProductId, String pProductName, String pProductDescription, String pProductType, boolean isCardProduct, String pCardNumber, int displayGroupId, String pDisplayGroup, ProductCategory pProductCategory, int pProductQuantity, double purchasePrice, double purchaseTax, double totalAmount, ArrayList<TrxModifierSet> modifierSets) {
        super(pProductId, pProductName, pProductDescription, pProductType, isCardProduct, pCardNumber, displayGroupId, pDisplayGroup, pProductQuantity, purchasePrice, purchaseTax, totalAmount, pProductCategory);
        this.pModifierSetList = modifierSets;
        // Unlike the int-quantity display constructors, the purchase-amount constructors finish by
        // resetting the parent info to -1 and null after the sets are stored.
        setParentInfo(-1, null);
    }

    public TrxLineWithModifier(int pProductId, String pProductName, String pProductDescription, String pProductType, boolean isCardProduct, String pCardNumber, int displayGroupId, String pDisplayGroup, ProductCategory pProductCategory, double pProductQuantity, double purchasePrice, double purchaseTax, double totalAmount, String trxLineRemark, int pDbLineId, ArrayList<TransactionDiscountsDTO> transactionDiscountsList, ArrayList<TrxModifierSet> modifierSets) {
        super(pProductId, pProductName, pProductDescription, pProductType, isCardProduct, pCardNumber, displayGroupId, pDisplayGroup, pProductQuantity, purchasePrice, purchaseTax, totalAmount, pProductCategory, trxLineRemark, pDbLineId, transactionDiscountsList);
        this.pModifierSetList = modifierSets;
        setParentInfo(-1, null);
    }

    public TrxLineWithModifier(int pProductId, String pProductName, String pProductDescription, String pProductType, boolean isCardProduct, boolean isGroupMeal,String trxUserVerficationId, String pTrxUserVerificationName, String pCardNumber, int displayGroupId, String pDisplayGroup, ProductCategory pProductCategory, double pProductQuantity, double purchasePrice, double purchaseTax, double totalAmount, String trxLineRemark, int pDbLineId, ArrayList<TransactionDiscountsDTO> transactionDiscountsList, ArrayList<TrxModifierSet> modifierSets) {
        super(pProductId, pProductName, pProductDescription, pProductType, isCardProduct, pCardNumber, displayGroupId, pDisplayGroup, pProductQuantity, purchasePrice, purchaseTax, totalAmount, pProductCategory, trxLineRemark, pDbLineId, isGroupMeal, trxUserVerficationId, pTrxUserVerificationName, transactionDiscountsList);
        this.pModifierSetList = modifierSets;
        setParentInfo(-1, null);
    }

    public TrxLineWithModifier(int pProductId, String pProductName, String pProductDescription, String pProductType, boolean isCardProduct, boolean isGroupMeal,String trxUserVerficationId, String pTrxUserVerificationName, String taxRuleId, String pCardNumber, int displayGroupId, String pDisplayGroup, ProductCategory pProductCategory, double pProductQuantity, double purchasePrice, double purchaseTax, double totalAmount, String trxLineRemark, int pDbLineId, ArrayList<TransactionDiscountsDTO> transactionDiscountsList, ArrayList<TrxModifierSet> modifierSets) {
        super(pProductId, pProductName, pProductDescription, pProductType, isCardProduct, pCardNumber, displayGroupId, pDisplayGroup, pProductQuantity, purchasePrice, purchaseTax, totalAmount, pProductCategory, trxLineRemark, pDbLineId, isGroupMeal, trxUserVerficationId, pTrxUserVerificationName, taxRuleId, transactionDiscountsList);
        this.pModifierSetList = modifierSets;
        setParentInfo(-1, null);
    }



    public TrxLineWithModifier(int productId, String productName, String productDescription, String productType, int productQuantity, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String cardNumber, String autoGenerateCardNumber, ArrayList<TrxModifierSet> modifierSetList) {
        super(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos, isCardProduct, cardNumber, autoGenerateCardNumber);
        this.pModifierSetList = modifierSetList;
    }

    public TrxLineWithModifier(int productId, String productName, String productDescription, String productType, int productQuantity, double productPurchasePrice, String displayGroup, ProductCategory category, String displayInPos, boolean isCardProduct, String cardNumber, String autoGenerateCardNumber, ArrayList<TrxModifierSet> modifierSetList) {
        super(productId, productName, productDescription, productType, productQuantity, displayGroup, category, displayInPos, isCardProduct, cardNumber, productPurchasePrice, autoGenerateCardNumber);
        this.pModifierSetList = modifierSetList;
    }

    public TrxLineWithModifier(int pProductId, String pProductName, String pProductDescription, String pProductType, int pProductQuantity, double pProductPurchasePrice, double purchaseTax, double totalAmount,
                               String pDisplayGroup, ProductCategory pProductCategory, String pDisplayInPos, boolean isCardProduct, String pCardNumber, ArrayList<TrxModifierSet> modifierSets) {
        super(pProductId, pProductName, pProductDescription, pProductType, pProductQuantity, pDisplayGroup, pProductCategory, pDisplayInPos, isCardProduct, pCardNumber, pProductPurchasePrice, purchaseTax, totalAmount);
        this.pModifierSetList = modifierSets;
    }

    public ArrayList<TrxModifierSet> getModifierSetList() {
        return pModifierSetList;
    }

    public int getModifierSetCount() {
        return pModifierSetList == null ? 0 : pModifierSetList.size();
    }

    /**
     * Builds one SoapObject named by parameter and adds each set in list order as a child named
     * elementName. For example, three sets give a wrapper with three children of the same name.
     * The sets go in as the objects themselves, so they are serialized through their own
     * KvmSerializable properties.
     */
    public void convertListToSoapObject(String wsdlTargetNamespace, String parameter, String elementName) {
        // A null or empty list clears the cache to null rather than keeping an empty wrapper.
        // Property 20 is then sent as null.
        if ((pModifierSetList != null) && (pModifierSetList.size() != 0)) {
            modifierSetObject = new SoapObject(wsdlTargetNamespace, parameter);

            //adding the values as property to request.
            for (int mSetIterator = 0; (pModifierSetList != null) && (mSetIterator < pModifierSetList.size()); mSetIterator++)
                modifierSetObject.addProperty(elementName, pModifierSetList.get(mSetIterator));
        } else
            modifierSetObject = null;
    }

    /**
     * Indices 0 to 19 go to the superclass and 20 returns the cached wrapper. Any other index
     * falls through every case and returns null.
     */
    @Override
    public Object getProperty(int pPropertyIndex) {
        Object pRetVal = null;

        switch (pPropertyIndex) {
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
                pRetVal = super.getProperty(pPropertyIndex);
                break;

            case 20:
                pRetVal = modifierSetObject;
                break;
        }

        return pRetVal;
    }

    /**
     * Adds exactly one slot to the superclass count, and that slot must be the index 20 handled by
     * getProperty, setProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return (super.getPropertyCount() + 1);
    }

    /**
     * Index 20 casts the value to SoapObject, so any other type throws ClassCastException. It
     * replaces only the cache and leaves the modifier set list unchanged, so getModifierSetList
     * does not reflect it. Out-of-range indices are ignored.
     */
    @Override
    public void setProperty(int pIndex, Object pValue) {
        switch (pIndex) {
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
                super.setProperty(pIndex, pValue);
                break;

            case 20:
                modifierSetObject = (SoapObject) pValue;
                break;
        }
    }

    @Override
    public void getPropertyInfo(int pPropertyIndex, Hashtable pHashtable, PropertyInfo pPropertyInfo) {
        switch (pPropertyIndex) {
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
                super.getPropertyInfo(pPropertyIndex, pHashtable, pPropertyInfo);
                break;

            case 20:
                // Declares the slot as a SoapObject named "ModifierSets", matching the wrapper
                // object that getProperty(20) returns.
                pPropertyInfo.type = SoapObject.class;
                pPropertyInfo.name = "ModifierSets";
                break;
        }
    }

    public boolean hasModifierSets() {
        return pModifierSetList != null && pModifierSetList.size() > 0;
    }

    /**
     * Rebuilds the line through the full constructor. Sets with no selected modifiers are dropped
     * from the copy, and when the original has no sets the copy's list is null. The copy's cached
     * SOAP wrapper is not set by that constructor, so convertListToSoapObject must run on the copy
     * too.
     */
    @Override
    public TrxLineWithModifier clone() {
        ArrayList<TrxModifierSet> cloneModifierSets = null;
        if (hasModifierSets()) {
            cloneModifierSets = new ArrayList<>();
            ArrayList<TrxModifierSet> trxModifierSets = getModifierSetList();
            for (int mSetIterator = 0; (trxModifierSets != null) && (mSetIterator < trxModifierSets.size()); mSetIterator++) {
                TrxModifierSet originalModifierSet = trxModifierSets.get(mSetIterator);
                // For example, two sets where only the first has selections give a copy holding
                // one set.
                if (originalModifierSet.hasModifiers()) {
                    ArrayList<TrxLine> cloneModifierList = new ArrayList<>();
                    List<TrxLine> modifiers = originalModifierSet.getSelectedModifiers();
                    for (int mIterator = 0; (modifiers != null) && (mIterator < modifiers.size()); mIterator++) {
                        TrxLine originalModifier = modifiers.get(mIterator);
                        // Each selected modifier line is copied with its own clone, so edits to
                        // the copy's modifiers leave the original's lines untouched.
                        TrxLine cloneModifier = originalModifier.clone();
                        cloneModifierList.add(cloneModifier);
                    }
                    // The new set takes the original's name, id, show-in-POS flag and min, max and
                    // free counts, but holds the cloned modifier list.
                    TrxModifierSet trxModifierSet = new TrxModifierSet(originalModifierSet.getModifierSetName(), originalModifierSet.getModifierSetId(), originalModifierSet.getModifierShowInPos(),
                            originalModifierSet.getMinSelectableModsCount(), originalModifierSet.getMaxSelectableModsCount(), originalModifierSet.getFreeModsCount(),
                            cloneModifierList);
                    cloneModifierSets.add(trxModifierSet);
                }
            }
        }
        TrxLineWithModifier trxLineWithModifier = new TrxLineWithModifier(getProductId(), getProductName(), getProductDescription(), getProductPrice(),
                getProductType(), getDisplayGroup(), getDisplayInPos(), isCardProduct(), getLineId(), getProductCategory(), getGuid(),
                getProductImageFileName(), isInvokeCustomerRegistration(), getAutoGenerateCardNumber(), getButtonColor(),
                getTextColor(), getTaxPercentage(), getDisplayGroupId(), getTrxHeaderRemarksMandatory(), getTrxLineRemarksMandatory(),
                getBarcode(), getParentLineId(),getProductQuantity(), getProductPurchasePrice(), getProductPurchaseTax(),
                getProductTotalAmount(), getProductPurchasedCardNumber(), getDbLineId(),
                getParentModifierSetId(), getParentProduct() == null ? null : getParentProduct().clone(), getRemarks(),
                getTransactionDiscountsList(), cloneModifierSets);
        // copyDetailsTo finishes the copy on the new object and supplies the returned value.
        return copyDetailsTo(trxLineWithModifier);
    }

    /**
     * Matches on discount id alone and returns false at once when the list is null. When the list
     * is not empty, discountsDTO must not be null.
     */
    public boolean hasDiscount(TransactionDiscountsDTO discountsDTO) {
        boolean hasDiscount = false;
        if (transactionDiscountsList == null)
            return hasDiscount;
        // The loop stops at the first match.
        for (int dIterator = 0; !hasDiscount && (dIterator < transactionDiscountsList.size()); dIterator++) {
            if (transactionDiscountsList.get(dIterator).getDiscountId() == discountsDTO.getDiscountId())
                hasDiscount = true;
        }
        return hasDiscount;
    }

    /**
     * There is no range or null check: a null list throws NullPointerException, and a position
     * outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public TransactionDiscountsDTO getdiscount(int position) {
        return transactionDiscountsList.get(position);
    }
}
