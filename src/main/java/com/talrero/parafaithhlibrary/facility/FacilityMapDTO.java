/*
 * Serializable holder for one facility map: its scalar details, two nested lists (map details and
 * allowed products) and two change flags. Values go in only through setters, which store their
 * argument without checks or conversion. The allowed-products list is the only value with a
 * getter.
 */
package com.talrero.parafaithhlibrary.facility;

import java.io.Serializable;
import java.util.ArrayList;

public class FacilityMapDTO implements Serializable
{
    /**
     * A facility map as the REST server sends it, with its details and the products allowed in it.
     */
    private int FacilityMapId;
    private String FacilityMapName;
    private int MasterScheduleId;
    private int CancellationProductId;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String GraceTime;
    private boolean IsActive;
    private String Guid;
    private int SiteId;
    private int FacilityCapacity;
    /**
     * Both lists are kept by reference: null stays null, and later changes to the caller's list
     * show here.
     */
    private ArrayList<FacilityMapDetailsDTO> FacilityMapDetailsDTOList;
    private ArrayList<ProductsAllowedInFacilityDTO> ProductsAllowedInFacilityDTOList;
    /**
     * Neither change flag is set by the other setters; each changes only through its own setter.
     */
    private boolean IsChanged;
    private boolean IsChangedRecursive;

    public void setFacilityMapId(int facilityMapId) {
        FacilityMapId = facilityMapId;
    }

    public void setFacilityMapName(String facilityMapName) {
        FacilityMapName = facilityMapName;
    }

    public void setMasterScheduleId(int masterScheduleId) {
        MasterScheduleId = masterScheduleId;
    }

    public void setCancellationProductId(int cancellationProductId) {
        CancellationProductId = cancellationProductId;
    }

    public void setGraceTime(String graceTime) {
        GraceTime = graceTime;
    }

    /**
     * Writes IsActive; the setter name drops the Is prefix, as setChanged and setChangedRecursive
     * also do.
     */
    public void setActive(boolean active) {
        IsActive = active;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public void setSiteId(int siteId) {
        SiteId = siteId;
    }

    public void setFacilityCapacity(int facilityCapacity) {
        FacilityCapacity = facilityCapacity;
    }

    public void setFacilityMapDetailsDTOList(ArrayList<FacilityMapDetailsDTO> facilityMapDetailsDTOList) {
        FacilityMapDetailsDTOList = facilityMapDetailsDTOList;
    }

    /**
     * Returns the stored list itself, so callers can change its contents in place.
     */
    public ArrayList<ProductsAllowedInFacilityDTO> getProductsAllowedInFacilityDTOList() {
        return ProductsAllowedInFacilityDTOList;
    }

    public void setProductsAllowedInFacilityDTOList(ArrayList<ProductsAllowedInFacilityDTO> productsAllowedInFacilityDTOList) {
        ProductsAllowedInFacilityDTOList = productsAllowedInFacilityDTOList;
    }

    public void setChanged(boolean changed) {
        IsChanged = changed;
    }

    public void setChangedRecursive(boolean changedRecursive) {
        IsChangedRecursive = changedRecursive;
    }
}
