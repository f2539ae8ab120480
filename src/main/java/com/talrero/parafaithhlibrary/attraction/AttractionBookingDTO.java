/*
 * Carries one booking of an attraction schedule as a mutable, serializable bean: each private
 * field has a plain getter and setter that read or overwrite it with no checks, parsing or
 * conversion. Dates and times stay strings in whatever form the caller supplies. A booking may
 * also hold a DayAttractionScheduleDTO, which is written along with it on serialization because
 * that class is Serializable too. With no constructor declared, a new instance starts with every
 * int at 0, price at 0.0, both flags false, and every String and the nested object null.
 */
package com.talrero.parafaithhlibrary.attraction;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding,
 * removing or renaming a field changes it, and streams written before such a change fail to
 * deserialize.
 */
public class AttractionBookingDTO implements Serializable {
    private int bookingId;
    private int attractionScheduleId;
    private int dayAttractionScheduleId;
    private String attractionScheduleName;
    private String scheduleFromDate;
    private String scheduleToDate;
    private int attractionPlayId;
    private String attractionPlayName;
    /**
     * Kept as a binary double, so sums can drift: 0.1 + 0.2 gives 0.30000000000000004, which
     * matters if prices are added up or compared for equality.
     */
    private double price;
    private int promotionId;
    private String scheduleFromTime;
    private String scheduleToTime;
    private int identifier;
    private int trxId;
    private int lineId;
    /**
     * availableUnits and bookedUnits are stored separately; no setter derives one from the other
     * or checks that booked stays within available.
     */
    private int availableUnits;
    private int bookedUnits;
    private int siteId;
    private String expiryDate;
    private String guid;
    /**
     * Capitalised field name; accessor-based property lookup sees facilityMapId through
     * getFacilityMapId and setFacilityMapId, while anything reading fields directly sees
     * FacilityMapId.
     */
    private int FacilityMapId;
    private int attractionProductId;
    /**
     * Two independent change flags: no method here sets either one, and setting one leaves the
     * other untouched.
     */
    private boolean isChanged;
    private boolean isChangedRecursive;

    /**
     * Held by reference exactly as given to its setter; its own dayAttractionScheduleId is not
     * linked to this class's dayAttractionScheduleId field, so changing one leaves the other as it
     * was.
     */
    private DayAttractionScheduleDTO dayAttractionScheduleDTO;

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public int getAttractionScheduleId() {
        return attractionScheduleId;
    }

    public void setAttractionScheduleId(int attractionScheduleId) {
        this.attractionScheduleId = attractionScheduleId;
    }

    public int getDayAttractionScheduleId() {
        return dayAttractionScheduleId;
    }

    public void setDayAttractionScheduleId(int dayAttractionScheduleId) {
        this.dayAttractionScheduleId = dayAttractionScheduleId;
    }

    public String getAttractionScheduleName() {
        return attractionScheduleName;
    }

    public void setAttractionScheduleName(String attractionScheduleName) {
        this.attractionScheduleName = attractionScheduleName;
    }

    public String getScheduleFromDate() {
        return scheduleFromDate;
    }

    public void setScheduleFromDate(String scheduleFromDate) {
        this.scheduleFromDate = scheduleFromDate;
    }

    public String getScheduleToDate() {
        return scheduleToDate;
    }

    public void setScheduleToDate(String scheduleToDate) {
        this.scheduleToDate = scheduleToDate;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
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

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getTrxId() {
        return trxId;
    }

    public void setTrxId(int trxId) {
        this.trxId = trxId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getAvailableUnits() {
        return availableUnits;
    }

    public void setAvailableUnits(int availableUnits) {
        this.availableUnits = availableUnits;
    }

    public int getBookedUnits() {
        return bookedUnits;
    }

    public void setBookedUnits(int bookedUnits) {
        this.bookedUnits = bookedUnits;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getFacilityMapId() {
        return FacilityMapId;
    }

    public void setFacilityMapId(int facilityMapId) {
        // The parameter differs from the field only in the case of its first letter, so the plain
        // assignment reaches the field without this.
        FacilityMapId = facilityMapId;
    }

    public int getAttractionProductId() {
        return attractionProductId;
    }

    public void setAttractionProductId(int attractionProductId) {
        this.attractionProductId = attractionProductId;
    }
    public DayAttractionScheduleDTO getDayAttractionScheduleDTO() {
        return dayAttractionScheduleDTO;
    }

    public void setDayAttractionScheduleDTO(DayAttractionScheduleDTO dayAttractionScheduleDTO) {
        this.dayAttractionScheduleDTO = dayAttractionScheduleDTO;
    }
    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public boolean isChangedRecursive() {
        return isChangedRecursive;
    }

    /**
     * Stores only this flag; no other setter calls setChanged or setChangedRecursive, so editing a
     * field leaves both flags as they were.
     */
    public void setChangedRecursive(boolean changedRecursive) {
        isChangedRecursive = changedRecursive;
    }
}
