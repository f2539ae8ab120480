/*
 * Serializable bean that carries one facility assignment within a facility map: the detail row's
 * id, the map id, the facility id and name, and active and changed flags. Each value is read and
 * written through plain getters and setters with no checks.
 */
package com.talrero.parafaithhlibrary.facility;

import java.io.Serializable;

public class FacilityMapDetailsDTO implements Serializable
{
    private int FacilityMapDetailId;
    private int FacilityMapId;
    private int FacilityId;
    private String FacilityName;

    /**
     * Both flags start as false until set. Their accessors drop the "Is" prefix, so bean-style
     * tools see the properties as active and changed.
     */
    private boolean IsActive;
    private boolean IsChanged;

    public int getFacilityMapDetailId() {
        return FacilityMapDetailId;
    }

    public void setFacilityMapDetailId(int facilityMapDetailId) {
        FacilityMapDetailId = facilityMapDetailId;
    }

    public int getFacilityMapId() {
        return FacilityMapId;
    }

    public void setFacilityMapId(int facilityMapId) {
        FacilityMapId = facilityMapId;
    }

    public int getFacilityId() {
        return FacilityId;
    }

    public void setFacilityId(int facilityId) {
        FacilityId = facilityId;
    }

    public String getFacilityName() {
        return FacilityName;
    }

    public void setFacilityName(String facilityName) {
        FacilityName = facilityName;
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
