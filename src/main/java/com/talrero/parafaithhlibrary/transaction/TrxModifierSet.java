/*
 * Holds the modifier lines selected within one modifier set and adds them to the inherited set
 * fields as one extra ksoap2 property at index 6. convertListToSoapObject must run before
 * serialization, because getProperty(6) returns only the SoapObject that call cached.
 * isMandatoryModifier uses the minimum selectable count to tell which positions must be filled.
 */
package com.talrero.parafaithhlibrary.transaction;

import com.talrero.parafaithhlibrary.product.modifier.ModifierSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TrxModifierSet extends ModifierSet implements KvmSerializable, Serializable {
    public static final String MAPPING_PARAMETER = "modifiers";
    public static final String MAPPING_ELEMENT = "TrxLine";
    /**
     * Kept by reference as passed, and null counts as no modifiers.
     */
    private ArrayList<TrxLine> selectedModifier;
    /**
     * Rebuilt only by convertListToSoapObject or replaced by setProperty(6), so it goes stale if
     * the selection changes afterwards.
     */
    private SoapObject selectedModifierSoapObject;

    public TrxModifierSet() {
    }

    public TrxModifierSet(String modifierSetName, String modifierSetId, String modifierSetShowInPOS, int minCount, int maxCount, int freeCount, ArrayList<TrxLine> modifiersList) {
        super(modifierSetName, modifierSetId, modifierSetShowInPOS, minCount, maxCount, freeCount);
        selectedModifier = modifiersList;
    }

    public ArrayList<TrxLine> getSelectedModifiers() {
        return selectedModifier;
    }

    public void convertListToSoapObject(String wsdlTargetNamespace, String parameter, String elementName) {
        // With no selections the cache becomes null, and index 6 is then sent as null.
        if ((selectedModifier != null) && (selectedModifier.size() != 0)) {
            selectedModifierSoapObject = new SoapObject(wsdlTargetNamespace, parameter);

            //adding the values as property to request.
            for (int mSetIterator = 0; (selectedModifier != null) && (mSetIterator < selectedModifier.size()); mSetIterator++) {
                // The total is sent as 0.0 on a copy, so the selected modifier lines keep theirs.
                TrxLine modifier = selectedModifier.get(mSetIterator).clone();
                modifier.setProductTotalAmount(0.0);
                selectedModifierSoapObject.addProperty(elementName, modifier);
            }
        } else
            selectedModifierSoapObject = null;
    }

    /**
     * The first getMinSelectableModsCount positions are mandatory. With a minimum of 2, indices 0
     * and 1 return true and index 2 returns false. The index is not checked against the list size,
     * and an empty or null list always returns false.
     */
    public boolean isMandatoryModifier(int modifierIndex) {
        boolean isMandatoryModifeir = false;
        if (selectedModifier != null && selectedModifier.size() > 0 && getMinSelectableModsCount() > modifierIndex)
            isMandatoryModifeir = true;
        return isMandatoryModifeir;
    }

    public int getModifiersCount() {
        return selectedModifier == null ? 0 : selectedModifier.size();
    }

    /**
     * Indices 0 to 5 go to ModifierSet, and any index past 6 returns null.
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
                pRetVal = super.getProperty(pPropertyIndex);
                break;

            case 6:
                pRetVal = selectedModifierSoapObject;
                break;
        }

        return pRetVal;
    }

    @Override
    public int getPropertyCount() {
        return (super.getPropertyCount() + 1);
    }

    @Override
    public void setProperty(int pIndex, Object pValue) {
        switch (pIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                super.setProperty(pIndex, pValue);
                break;

            case 6:
                // A value that is not a SoapObject throws ClassCastException, and the selected
                // list itself is left unchanged.
                selectedModifierSoapObject = (SoapObject) pValue;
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
                super.getPropertyInfo(pPropertyIndex, pHashtable, pPropertyInfo);
                break;

            case 6:
                // Declares index 6 as a SoapObject named "Modifiers", matching the wrapper that
                // getProperty(6) returns.
                pPropertyInfo.type = SoapObject.class;
                pPropertyInfo.name = "Modifiers";
                break;
        }
    }

    public boolean hasModifiers(){
        return selectedModifier != null && selectedModifier.size() > 0;
    }
}
