/*
 * Describes one attraction schedule entry as a mutable, serializable bean, combining facility map,
 * master schedule, schedule window, play, product, pricing, capacity and unit counts, plus a
 * linked FacilityMapDTO. Each accessor reads or overwrites a single field with no validation or
 * derived values; dates, times, prices, rule units, booked and desired units and seats are kept as
 * strings. Two setters accept numbers and turn them into those strings, so a property can be
 * filled from text or numeric input while its getter always returns text. Without a declared
 * constructor, ints start at 0 and strings and the facility map object at null.
 */
package com.talrero.parafaithhlibrary.attraction;

import com.talrero.parafaithhlibrary.facility.FacilityMapDTO;

import java.io.Serializable;

/**
 * Like the other two classes here it declares no serialVersionUID, so any field change alters the
 * runtime-computed one and breaks reading earlier serialized copies.
 */
public class AttractionScheduleDTO implements Serializable {

    /**
     * Fields use capitalised names while accessors use camel case, so accessor-based property
     * lookup sees facilityMapId and direct field access sees FacilityMapId.
     */
    private int FacilityMapId;
    private String FacilityMapName;

    private int MasterScheduleId;
    private String MasterScheduleName;

    private int ScheduleId;
    private String ScheduleName;
    private String ScheduleFromDate;
    private String ScheduleToDate;
    private String ScheduleFromTime;
    private String ScheduleToTime;

    private boolean FixedSchedule;

    private int AttractionPlayId;
    private String AttractionPlayName;
    private String AttractionPlayPrice;

    private int ProductId;
    private String ProductName;
    private String Price;
    /**
     * FacilityCapacity, TotalUnits and AvailableUnits are ints while BookedUnits is a string;
     * nothing here keeps AvailableUnits equal to TotalUnits minus booked units, so each holds
     * whatever was last set.
     */
    private int FacilityCapacity;
    private String RuleUnits;
    private int TotalUnits;
    private String BookedUnits;
    private int AvailableUnits;
    private String DesiredUnits;
    private int CategoryId;
    private int PromotionId;
    private String Seats;
    private int SiteId;
    /**
     * Held by reference as given; the separate FacilityMapId and FacilityMapName fields are
     * neither read from it nor written into it.
     */
    private FacilityMapDTO FacilityMapDTOObject;
    private int DayAttractionScheduleId;
    /**
     * Starts false explicitly, the same value the field would take by default; only
     * setPastSchedule changes it.
     */
    private boolean isPastSchedule = false;

    public boolean isPastSchedule() {
        return isPastSchedule;
    }

    public void setPastSchedule(boolean pastSchedule) {
        isPastSchedule = pastSchedule;
    }

    /**
     * Declared among the methods rather than with the other fields; it backs isChanged and
     * setChanged and starts false.
     */
    private boolean IsChanged;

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

    public int getMasterScheduleId() {
        return MasterScheduleId;
    }

    public void setMasterScheduleId(int masterScheduleId) {
        MasterScheduleId = masterScheduleId;
    }

    public String getMasterScheduleName() {
        return MasterScheduleName;
    }

    public void setMasterScheduleName(String masterScheduleName) {
        MasterScheduleName = masterScheduleName;
    }

    public int getScheduleId() {
        return ScheduleId;
    }

    public void setScheduleId(int scheduleId) {
        ScheduleId = scheduleId;
    }

    public String getScheduleName() {
        return ScheduleName;
    }

    public void setScheduleName(String scheduleName) {
        ScheduleName = scheduleName;
    }

    public String getScheduleFromDate() {
        return ScheduleFromDate;
    }

    public void setScheduleFromDate(String scheduleFromDate) {
        ScheduleFromDate = scheduleFromDate;
    }

    public String getScheduleToDate() {
        return ScheduleToDate;
    }

    public void setScheduleToDate(String scheduleToDate) {
        ScheduleToDate = scheduleToDate;
    }

    public String getScheduleFromTime() {
        return ScheduleFromTime;
    }

    public void setScheduleFromTime(String scheduleFromTime) {
        ScheduleFromTime = scheduleFromTime;
    }

    public String getScheduleToTime() {
        return ScheduleToTime;
    }

    public void setScheduleToTime(String scheduleToTime) {
        ScheduleToTime = scheduleToTime;
    }

    public boolean isFixedSchedule() {
        return FixedSchedule;
    }

    public void setFixedSchedule(boolean fixedSchedule) {
        FixedSchedule = fixedSchedule;
    }

    public int getAttractionPlayId() {
        return AttractionPlayId;
    }

    public void setAttractionPlayId(int attractionPlayId) {
        AttractionPlayId = attractionPlayId;
    }

    public String getAttractionPlayName() {
        return AttractionPlayName;
    }

    public void setAttractionPlayName(String attractionPlayName) {
        AttractionPlayName = attractionPlayName;
    }

    public String getAttractionPlayPrice() {
        return AttractionPlayPrice;
    }

    public void setAttractionPlayPrice(String attractionPlayPrice) {
        AttractionPlayPrice = attractionPlayPrice;
    }

    /**
     * The SOAP schedule list reads the price as a number; it is kept as its text like the rest.
     */
    public void setAttractionPlayPrice(double attractionPlayPrice) {
        // String.valueOf of a double always gives a decimal form: 12.5 becomes "12.5", an int
        // argument such as 10 widens to this overload and becomes "10.0", not "10", and 10000000
        // becomes "1.0E7".
        AttractionPlayPrice = String.valueOf(attractionPlayPrice);
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getPrice() {
        return Price;
    }

    /**
     * Price has only this String setter, so a numeric price must be turned into text by the
     * caller; no format is imposed.
     */
    public void setPrice(String price) {
        Price = price;
    }

    public int getFacilityCapacity() {
        return FacilityCapacity;
    }

    public void setFacilityCapacity(int facilityCapacity) {
        FacilityCapacity = facilityCapacity;
    }

    public String getRuleUnits() {
        return RuleUnits;
    }

    public void setRuleUnits(String ruleUnits) {
        RuleUnits = ruleUnits;
    }

    public int getTotalUnits() {
        return TotalUnits;
    }

    public void setTotalUnits(int totalUnits) {
        TotalUnits = totalUnits;
    }

    public String getBookedUnits() {
        return BookedUnits;
    }

    /**
     * Overloaded with an int setter below; whichever runs last wins, and the getter always returns
     * text that callers parse themselves.
     */
    public void setBookedUnits(String bookedUnits) {
        BookedUnits = bookedUnits;
    }

    public void setBookedUnits(int bookedUnits) {
        // An int becomes its plain decimal text, for example 3 gives "3"; a null argument can only
        // match the String overload above and is stored as null.
        BookedUnits = String.valueOf(bookedUnits);
    }

    public int getAvailableUnits() {
        return AvailableUnits;
    }

    public void setAvailableUnits(int availableUnits) {
        AvailableUnits = availableUnits;
    }
    public String getDesiredUnits() {
        return DesiredUnits;
    }

    public void setDesiredUnits(String desiredUnits) {
        DesiredUnits = desiredUnits;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public int getPromotionId() {
        return PromotionId;
    }

    public void setPromotionId(int promotionId) {
        PromotionId = promotionId;
    }

    public String getSeats() {
        return Seats;
    }

    public void setSeats(String seats) {
        Seats = seats;
    }

    public int getSiteId() {
        return SiteId;
    }

    public void setSiteId(int siteId) {
        SiteId = siteId;
    }

    public FacilityMapDTO getFacilityMapDTOObject() {
        return FacilityMapDTOObject;
    }

    public void setFacilityMapDTOObject(FacilityMapDTO facilityMapDTOObject) {
        FacilityMapDTOObject = facilityMapDTOObject;
    }

    public int getDayAttractionScheduleId() {
        return DayAttractionScheduleId;
    }

    public void setDayAttractionScheduleId(int dayAttractionScheduleId) {
        DayAttractionScheduleId = dayAttractionScheduleId;
    }

    public boolean isChanged() {
        return IsChanged;
    }

    public void setChanged(boolean changed) {
        // Stores only the flag; no other setter here calls it, so changing a field leaves
        // IsChanged as it was.
        IsChanged = changed;
    }
}
