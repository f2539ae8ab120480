/*
 * Models a modifier set whose choices are Product objects. It extends ModifierSet with the product
 * list and an optional link to a parent set, so sets can nest level by level as the comment below
 * describes. The name, id, show flag and the min, max and free selection counts go to ModifierSet;
 * this class keeps only the list and the parent.
 */
package com.talrero.parafaithhlibrary.product.modifier;

import com.talrero.parafaithhlibrary.product.Product;

import java.util.ArrayList;

public class PurchasableModifierSet extends ModifierSet {

    //products (i.e pizza) might have a list of addon item modifiers(i.e cheese),
    //which in turn might have their list of addon item modifiers(i.e olives),
    //along with the list of product 'options'(i.e tiny, small, med, large),
    //each of which might have their list of addon item modifiers(i.e chilly)

    private PurchasableModifierSet parentModifierSet;
    /**
     * Stored as the reference passed in; getModifierNames needs it to be non-null.
     */
    private ArrayList<Product> modifierProductList;

    /**
     * Builds a set with no parent, so hasParent returns false.
     */
    public PurchasableModifierSet(String modifierSetName,
                                  String modifierSetId,
                                  String modifierShowInPos,
                                  int minSelectableModsCount,
                                  int maxSelectableModsCount,
                                  int freeModsCount,
                                  ArrayList<Product> modifierProductList) {
        super(modifierSetName, modifierSetId,
                modifierShowInPos,
                minSelectableModsCount,
                maxSelectableModsCount,
                freeModsCount);
        this.modifierProductList = modifierProductList;
    }

    public PurchasableModifierSet(String modifierSetName,
                                  String modifierSetId,
                                  String modifierShowInPos,
                                  int minSelectableModsCount,
                                  int maxSelectableModsCount,
                                  int freeModsCount,
                                  PurchasableModifierSet parentModifierSet,
                                  ArrayList<Product> modifierProductList) {
        // Delegates the shared setup, then records the parent; a null parent gives the same result
        // as the other constructor.
        this(modifierSetName, modifierSetId,
                        modifierShowInPos,
                        minSelectableModsCount,
                        maxSelectableModsCount,
                        freeModsCount,
                        modifierProductList);
        this.parentModifierSet = parentModifierSet;
    }

    public PurchasableModifierSet getParentModifierSet() {
        return this.parentModifierSet;
    }

    /**
     * A parent counts only when it has at least one product. A parent whose list is null or empty
     * makes this false, even though getParentModifierSet still returns it.
     */
    public boolean hasParent() {
        return parentModifierSet != null &&
               parentModifierSet.getModifierProductList() != null &&
               parentModifierSet.getModifierProductList().size() > 0;
    }

    public ArrayList<Product> getModifierProductList() {
        return this.modifierProductList;
    }

    /**
     * Gives one name per product in list order, keeping duplicates; an empty list gives an empty
     * result.
     */
    public ArrayList<String> getModifierNames() {
        ArrayList<String> productListNames = new ArrayList<String>();
        for (int pIterator = 0; pIterator < modifierProductList.size(); pIterator++) {
            productListNames.add(modifierProductList.get(pIterator).getProductName());
        }
        return productListNames;
    }

}
