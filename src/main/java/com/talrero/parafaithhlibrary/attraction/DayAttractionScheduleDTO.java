/*
 * Holds a schedule record as a mutable, serializable bean: ids tying it to an attraction schedule,
 * facility map, facility product, play and site, its date and time range in several string forms,
 * status, external reference, remarks and flags. The no-argument constructor fills every field
 * with a fixed default, while the second constructor copies twenty positional arguments straight
 * into the fields. Accessors then read or overwrite one field each with no checks, and nothing
 * keeps the several date and time strings consistent with one another.
 */
package com.talrero.parafaithhlibrary.attraction;

import java.io.Serializable;

public class DayAttractionScheduleDTO implements Serializable {
    /**
     * These ids repeat ones held on AttractionBookingDTO and AttractionScheduleDTO; none of the
     * three classes copies values between them.
     */
    private int dayAttractionScheduleId;
    private int attractionScheduleId;
    private int facilityMapId;
    private String scheduleDate;
    private String scheduleStatus;
    private String ExternalSystemReference;
    /**
     * Exposed as the boolean property active through isActive and setActive.
     */
    private boolean isActive;
    private String guid;
    /**
     * scheduleDate, scheduleDateTime, scheduleToDateTime, scheduleFromTime and scheduleToTime are
     * independent strings; setting one never updates the others, so a caller changing the date has
     * to update each related field itself.
     */
    private String scheduleDateTime;
    private int siteId;
    /**
     * blocked and isActive are separate flags with no rule tying them, so a record can be both
     * active and blocked.
     */
    private boolean blocked;
    private int facilityProductId;
    private String scheduleToDateTime;
    private int attractionPlayId;
    private String attractionPlayName;
    private String attractionScheduleName;
    private String scheduleFromTime;
    private String scheduleToTime;
    private String remarks;
    private boolean isChanged;

    /**
     * Every int field starts at -1 instead of Java's default 0 and every String at an empty
     * string, so a fresh instance's ids read as -1 and its strings as empty, never null.
     */
    public DayAttractionScheduleDTO(){
        dayAttractionScheduleId= -1;
        attractionScheduleId= -1;
        facilityMapId= -1;
        scheduleDate="";
        scheduleStatus="";
        ExternalSystemReference="";
        isActive = false;
        guid="";
        scheduleDateTime="";
        siteId= -1;
        blocked = false;
        facilityProductId= -1;
        scheduleToDateTime="";
        attractionPlayId= -1;
        attractionPlayName="";
        attractionScheduleName="";
        scheduleFromTime="";
        scheduleToTime="";
        remarks="";
        isChanged= false;
    }
    /**
     * Parameters are positional and many share a type, so swapping two ints or two Strings still
     * compiles: for example scheduleDateTime is the ninth argument and scheduleToDateTime the
     * thirteenth. Each value is stored as passed, so a null String stays null, unlike the
     * empty-string defaults of the no-argument constructor.
     */
    public DayAttractionScheduleDTO(int dayAttractionScheduleId, int attractionScheduleId, int facilityMapId, String scheduleDate, String scheduleStatus, String externalSystemReference, boolean isActive, String guid, String scheduleDateTime, int siteId, boolean blocked, int facilityProductId, String scheduleToDateTime, int attractionPlayId, String attractionPlayName, String attractionScheduleName, String scheduleFromTime, String scheduleToTime, String remarks, boolean isChanged) {
        this.dayAttractionScheduleId = dayAttractionScheduleId;
        this.attractionScheduleId = attractionScheduleId;
        this.facilityMapId = facilityMapId;
        this.scheduleDate = scheduleDate;
        this.scheduleStatus = scheduleStatus;
        // The field name is capitalised while the parameter is not, so this assignment and the
        // setter reach it by case alone.
        this.ExternalSystemReference = externalSystemReference;
        this.isActive = isActive;
        this.guid = guid;
        this.scheduleDateTime = scheduleDateTime;
        this.siteId = siteId;
        this.blocked = blocked;
        this.facilityProductId = facilityProductId;
        this.scheduleToDateTime = scheduleToDateTime;
        this.attractionPlayId = attractionPlayId;
        this.attractionPlayName = attractionPlayName;
        this.attractionScheduleName = attractionScheduleName;
        this.scheduleFromTime = scheduleFromTime;
        this.scheduleToTime = scheduleToTime;
        this.remarks = remarks;
        this.isChanged = isChanged;
    }

    public String getExternalSystemReference() {
        return ExternalSystemReference;
    }

    public void setExternalSystemReference(String externalSystemReference) {
        ExternalSystemReference = externalSystemReference;
    }

    public int getDayAttractionScheduleId() {
        return dayAttractionScheduleId;
    }

    public void setDayAttractionScheduleId(int dayAttractionScheduleId) {
        this.dayAttractionScheduleId = dayAttractionScheduleId;
    }

    public int getAttractionScheduleId() {
        return attractionScheduleId;
    }

    public void setAttractionScheduleId(int attractionScheduleId) {
        this.attractionScheduleId = attractionScheduleId;
    }

    public int getFacilityMapId() {
        return facilityMapId;
    }

    public void setFacilityMapId(int facilityMapId) {
        this.facilityMapId = facilityMapId;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(String scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getScheduleDateTime() {
        return scheduleDateTime;
    }

    public void setScheduleDateTime(String scheduleDateTime) {
        this.scheduleDateTime = scheduleDateTime;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getFacilityProductId() {
        return facilityProductId;
    }

    public void setFacilityProductId(int facilityProductId) {
        this.facilityProductId = facilityProductId;
    }

    public String getScheduleToDateTime() {
        return scheduleToDateTime;
    }

    public void setScheduleToDateTime(String scheduleToDateTime) {
        this.scheduleToDateTime = scheduleToDateTime;
    }

    public int getAttractionPlayId() {
        return attractionPlayId;
    }

    public void setAttractionPlayId(int attractionPlayId) {
        this.attractionPlayId = attractionPlayId;
    }

    public String getAttractionPlayName() {
        return attractionPlayName;
    }

    public void setAttractionPlayName(String attractionPlayName) {
        this.attractionPlayName = attractionPlayName;
    }

    public String getAttractionScheduleName() {
        return attractionScheduleName;
    }

    public void setAttractionScheduleName(String attractionScheduleName) {
        this.attractionScheduleName = attractionScheduleName;
    }

    public String getScheduleFromTime() {
        return scheduleFromTime;
    }

    public void setScheduleFromTime(String scheduleFromTime) {
        this.scheduleFromTime = scheduleFromTime;
    }

    public String getScheduleToTime() {
        return scheduleToTime;
    }

    public void setScheduleToTime(String scheduleToTime) {
        this.scheduleToTime = scheduleToTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * Stores only the flag; no other setter here calls it, so editing any field leaves isChanged
     * as it was.
     */
    public void setChanged(boolean changed) {
        isChanged = changed;
    }
}
