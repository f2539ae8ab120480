/*
 * Serializable bean that extends Product with facility-map fields, recording that a product is
 * allowed in a facility map. It holds the map's id and name, a separate products id, a
 * default-rental flag, and active and changed flags. Every accessor reads or writes its own field
 * directly, with no validation.
 */
package com.talrero.parafaithhlibrary.facility;

import com.talrero.parafaithhlibrary.product.Product;

import java.io.Serializable;

public class ProductsAllowedInFacilityDTO extends Product implements Serializable {
    private int ProductsAllowedInFacilityMapId;
    private int FacilityMapId;
    private String FacilityMapName;
    /**
     * This id is stored only in this class, and setting it does not touch any state inherited from
     * Product.
     */
    private int ProductsId;
    private String ProductType;
    private boolean DefaultRentalProduct;

    private boolean IsActive;
    private boolean IsChanged;

    public int getProductsAllowedInFacilityMapId() {
        return ProductsAllowedInFacilityMapId;
    }

    public void setProductsAllowedInFacilityMapId(int productsAllowedInFacilityMapId) {
        ProductsAllowedInFacilityMapId = productsAllowedInFacilityMapId;
    }

    public int getFacilityMapId() {
        return FacilityMapId;
    }

    public void setFacilityMapId(int facilityMapId) {
        FacilityMapId = facilityMapId;
    }

    public String getFacilityMapName() {
        return FacilityMapName;
    }

    public void setFacilityMapName(String facilityMapName) {
        FacilityMapName = facilityMapName;
    }

    public int getProductsId() {
        return ProductsId;
    }

    public void setProductsId(int productsId) {
        ProductsId = productsId;
    }

    /**
     * Both product-type accessors are overridden to use this class's own field. Callers holding a
     * Product reference therefore read and write this subclass's field rather than any state
     * Product keeps.
     */
    @Override
    public String getProductType() {
        return ProductType;
    }

    @Override
    public void setProductType(String productType) {
        ProductType = productType;
    }

    public boolean isDefaultRentalProduct() {
        return DefaultRentalProduct;
    }

    public void setDefaultRentalProduct(boolean defaultRentalProduct) {
        DefaultRentalProduct = defaultRentalProduct;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public boolean isChanged() {
        return IsChanged;
    }

    public void setChanged(boolean changed) {
        IsChanged = changed;
    }
}
