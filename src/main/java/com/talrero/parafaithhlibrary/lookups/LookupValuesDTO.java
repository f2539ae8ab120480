/*
 * Holds one lookup value row, built from explicit fields, from a bare display text, or from one
 * row element of the GetLookUpValues answer. The SOAP constructor parses the id and flag elements
 * directly and reads text elements through textOf, which turns missing or empty elements into "".
 * Every constructor chains into the eight-argument one.
 */
package com.talrero.parafaithhlibrary.lookups;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * One value of a named lookup (for example "Open" of MAINT_JOB_STATUS). toString() gives the value,
 * so adapters and spinners show it directly.
 */
public class LookupValuesDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int lookupValueId;
    private int lookupId;
    private String lookupName;
    private String lookupValue;
    private String description;
    private boolean synchStatus;
    private String guid;
    private int siteId;

    public LookupValuesDTO(int lookupValueId, int lookupId, String lookupName, String lookupValue,
                           String description, boolean synchStatus) {
        // Uses the same defaults, guid "" and siteId -1, that the SOAP constructor applies when
        // those elements are absent.
        this(lookupValueId, lookupId, lookupName, lookupValue, description, synchStatus, "", -1);
    }

    public LookupValuesDTO(int lookupValueId, int lookupId, String lookupName, String lookupValue,
                           String description, boolean synchStatus, String guid, int siteId) {
        this.lookupValueId = lookupValueId;
        this.lookupId = lookupId;
        this.lookupName = lookupName;
        this.lookupValue = lookupValue;
        this.description = description;
        this.synchStatus = synchStatus;
        this.guid = guid;
        this.siteId = siteId;
    }

    /**
     * A value with no lookup behind it (ids -1, other texts "").
     */
    public LookupValuesDTO(String lookupValue) {
        this(-1, -1, "", lookupValue, "", false);
    }

    /**
     * Reads the elements LookupValueId, LookupId, LookupName, LookupValue, Description and
     * SynchStatus; an empty element ("anyType{}") becomes "". Guid and SiteId are optional.
     */
    public LookupValuesDTO(SoapObject soapObject) {
        // Integer.parseInt throws NumberFormatException on missing-value text, which fetchLookUps
        // catches per row; Boolean.parseBoolean is true only for "true" in any case, so "1" or an
        // empty element gives false.
        this(Integer.parseInt(soapObject.getPropertyAsString("LookupValueId")),
                Integer.parseInt(soapObject.getPropertyAsString("LookupId")),
                textOf(soapObject, "LookupName"),
                textOf(soapObject, "LookupValue"),
                textOf(soapObject, "Description"),
                Boolean.parseBoolean(soapObject.getPropertyAsString("SynchStatus")),
                textOf(soapObject, "Guid"),
                soapObject.hasProperty("SiteId") ? Integer.parseInt(soapObject.getPropertyAsString("SiteId")) : -1);
    }

    /**
     * An absent element gives "" rather than an exception, so Guid and the text fields are
     * optional.
     */
    private static String textOf(SoapObject soapObject, String name) {
        if (!soapObject.hasProperty(name)) {
            return "";
        }
        String text = soapObject.getPropertyAsString(name);
        // For example an empty Description element arrives as the text "anyType{}" and is stored
        // as "".
        return text.compareTo("anyType{}") == 0 ? "" : text;
    }

    public int getLookupValueId() {
        return lookupValueId;
    }

    public int getLookupId() {
        return lookupId;
    }

    public String getLookupName() {
        return lookupName;
    }

    public String getLookupValue() {
        return lookupValue;
    }

    public String getDescription() {
        return description;
    }

    public boolean getSynchStatus() {
        return synchStatus;
    }

    @Override
    public String toString() {
        // May be null if a constructor was given a null value text.
        return lookupValue;
    }
}
