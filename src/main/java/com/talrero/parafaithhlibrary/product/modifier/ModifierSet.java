/*
 * Carries one modifier set's name, id, show-in-POS text and three selection counts, and maps them
 * onto ksoap2's indexed property interface so the object can be written into and filled from SOAP
 * messages. getProperty, setProperty and getPropertyInfo share one index order: name, id,
 * show-in-POS, minimum, maximum, free. getPropertyCount tells the serializer how many of those
 * indexes to visit. The getters only read fields; after construction the values change only
 * through setProperty.
 */
package com.talrero.parafaithhlibrary.product.modifier;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A set of modifiers offered with a product, with how many of them must, may and can be chosen
 * free of charge. For SOAP it exposes six properties, indexed 0 to 5; subclasses add theirs after.
 */
public class ModifierSet implements KvmSerializable, Serializable {
    private String modifierSetName;
    private String modifierSetId;
    private String modifierShowInPos;
    /**
     * The three counts are stored as given, by the constructor or by setProperty, and nothing here
     * checks that the minimum is at most the maximum or that any count is non-negative.
     */
    private int minSelectableModsCount;
    private int maxSelectableModsCount;
    private int freeModsCount;

    public ModifierSet() {
    }

    public ModifierSet(String modifierSetName, String modifierSetId, String modifierShowInPos, int minSelectableModsCount, int maxSelectableModsCount, int freeModsCount) {
        this.modifierSetName = modifierSetName;
        this.modifierSetId = modifierSetId;
        this.modifierShowInPos = modifierShowInPos;
        this.minSelectableModsCount = minSelectableModsCount;
        this.maxSelectableModsCount = maxSelectableModsCount;
        this.freeModsCount = freeModsCount;
    }

    public String getModifierSetName() {
        return modifierSetName;
    }

    public String getModifierSetId() {
        return modifierSetId;
    }

    public String getModifierShowInPos() {
        return modifierShowInPos;
    }

    public int getMinSelectableModsCount() {
        return minSelectableModsCount;
    }

    public int getMaxSelectableModsCount() {
        return maxSelectableModsCount;
    }

    public int getFreeModsCount() {
        return freeModsCount;
    }

    /**
     * Int fields come back boxed as Integer, so index 3 with minSelectableModsCount 2 yields
     * Integer 2; any index outside 0 to 5 yields null.
     */
    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.modifierSetName;
            case 1:
                return this.modifierSetId;
            case 2:
                return this.modifierShowInPos;
            case 3:
                return this.minSelectableModsCount;
            case 4:
                return this.maxSelectableModsCount;
            case 5:
                return this.freeModsCount;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled above, because the serializer asks for properties
        // 0 up to this count minus one.
        return 6;
    }

    /**
     * Indexes 3 to 5 cast to Integer and unbox, so a null there throws NullPointerException and a
     * String throws ClassCastException. Indexes 0 to 2 take a String or null, and any other index
     * is ignored.
     */
    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                this.modifierSetName = (String) o;
                break;
            case 1:
                this.modifierSetId = (String) o;
                break;
            case 2:
                this.modifierShowInPos = (String) o;
                break;
            case 3:
                this.minSelectableModsCount = (Integer) o;
                break;
            case 4:
                this.maxSelectableModsCount = (Integer) o;
                break;
            case 5:
                this.freeModsCount = (Integer) o;
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the element name and Java type for each index, and these names are what appear in
     * the message, so renaming one changes the wire format. An unknown index returns without
     * touching propertyInfo.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = String.class;
                propertyInfo.name = "ModifierSetName";
                return;
            case 1:
                propertyInfo.type = String.class;
                propertyInfo.name = "ModifierSetId";
                return;
            case 2:
                propertyInfo.type = String.class;
                propertyInfo.name = "ModifierShowInPos";
                return;
            case 3:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "MinSelectableModsCount";
                return;
            case 4:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "MaxSelectableModsCount";
                return;
            case 5:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "FreeModsCount";
                return;
            default:
                return;
        }
    }
}
