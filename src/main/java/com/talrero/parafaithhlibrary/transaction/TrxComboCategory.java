/*
 * Pairs a combo category id with the lines chosen from it, offers a deep copy, and serializes
 * through ksoap2's indexed properties. On output the lines are wrapped in one nested Products
 * SoapObject, which getProperty builds fresh on each call. On input only the id can be set, so the
 * lines come solely from the constructor.
 */
package com.talrero.parafaithhlibrary.transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A category of a combo product with the lines chosen from it. For SOAP it exposes the category
 * id and the chosen lines, each as a TrxLineWithModifier element.
 */
public class TrxComboCategory implements KvmSerializable, Serializable {
    private int categoryId;
    private ArrayList<TrxLineWithModifier> products;

    public TrxComboCategory(int categoryId, ArrayList<TrxLineWithModifier> products) {
        this.categoryId = categoryId;
        this.products = products;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Both null and an empty list count as no products, and clone and getProperty rely on this to
     * skip the list.
     */
    public boolean hasProducts() {
        return products != null && products.size() > 0;
    }

    /**
     * The chosen lines are cloned, so edits to the copy's lines do not reach this category.
     */
    @Override
    public TrxComboCategory clone() {
        // Left null when there are no products, so cloning a category that has an empty list
        // yields one whose list is null. Both still answer false to hasProducts.
        ArrayList<TrxLineWithModifier> cloneProducts = null;
        if (hasProducts()) {
            cloneProducts = new ArrayList<>();
            for (int pIterator = 0; pIterator < products.size(); pIterator++)
                cloneProducts.add(products.get(pIterator).clone());
        }
        return new TrxComboCategory(categoryId, cloneProducts);
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.categoryId;
            case 1:
                if (!hasProducts())
                    return null;
                // Each call builds a new wrapper with an empty namespace and adds the lines in
                // list order under the element name from TrxComboLine. With no lines the property
                // is null instead of an empty wrapper.
                SoapObject productsObject = new SoapObject("", "Products");
                for (int pIterator = 0; pIterator < products.size(); pIterator++)
                    productsObject.addProperty(TrxComboLine.MAPPING_ELEMENT_PRODUCT, products.get(pIterator));
                return productsObject;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void setProperty(int i, Object o) {
        // Any index other than 0 is ignored, including 1, so the products are never replaced from
        // SOAP input. A non-Integer value at index 0 throws ClassCastException.
        if (i == 0)
            this.categoryId = (Integer) o;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "CategoryId";
                return;
            case 1:
                // Typed as SoapObject to match the wrapper that getProperty returns at this index.
                propertyInfo.type = SoapObject.class;
                propertyInfo.name = "Products";
                return;
            default:
                return;
        }
    }
}
