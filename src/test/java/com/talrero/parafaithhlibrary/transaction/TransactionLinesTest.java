/*
 * Builds sale lines, modifier sets, combo lines and product filter parameters, then checks their
 * getters, their clones and the XML each produces when written as one property of a ksoap2 SOAP
 * request. The request helper wraps a single value in a SoapObject, serializes it through a
 * SoapSerializationEnvelope and decodes the bytes as UTF-8, so most assertions match exact
 * substrings and therefore pin element order as well as values. Before serializing a line that
 * holds nested lists, each test calls convertListToSoapObject on it with that class's own mapping
 * constants, doing the modifier sets before the pizza that holds them. The filter test instead
 * parses the XML with DOM and compares the full ordered list of child elements.
 */
package com.talrero.parafaithhlibrary.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.parafaithhlibrary.product.Product;
import com.talrero.parafaithhlibrary.product.ProductsFilterParams;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Sale lines, modifier sets, combo lines and product filters as they go into a SOAP request. */
public class TransactionLinesTest {

    /**
     * One namespace serves both the request object and every convertListToSoapObject call in these
     * tests.
     */
    private static final String NS = "http://vendor.example/";

    /** The request envelope the SOAP client writes for one call carrying value under name. */
    private static String request(String name, Object value) {
        // The method name only wraps the property; no assertion looks at it.
        SoapObject request = new SoapObject(NS, "SaveTransaction");
        request.addProperty(name, value);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.setOutputSoapObject(request);
        // createRequestData gives the encoded envelope bytes, and the assertions work on them as
        // text.
        return new String(envelope.createRequestData(), StandardCharsets.UTF_8);
    }

    /**
     * Needed to suppress the generic varargs warning, which is allowed here because the method is
     * static.
     */
    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Arrays.asList alone gives a fixed-size view, so the items are copied into a resizable
        // ArrayList, the same type the tests build directly for empty lists.
        return new ArrayList<T>(Arrays.asList(items));
    }

    @Test
    public void saleLineKeepsItsValuesDiscountMarksAndClonesDeep() {
        TrxLine parent = new TrxLine(10, "Pizza", "Large pizza", "MANUAL", "12.5", 1, "Food", null, "Y", false, 5);
        TrxLine line = new TrxLine(11, "Olives", "Olives", "MODIFIER", false, "C100", 2, "Toppings", 0.333333, 1.5, 0.3, 1.8,
                null, "no salt", -1, true, "V1", "Vera", list(new TransactionDiscountsDTO(3), new TransactionDiscountsDTO(7)));
        line.setParentInfo(5, parent);

        // The quantity 0.333333 is stored with five decimals as 0.33333, and a delta of 0 demands
        // that exact double.
        assertEquals(0.33333, line.getProductQuantity(), 0);
        assertEquals(1.5, line.getPurchasePrice(), 0);
        assertEquals(0.3, line.getPurchaseTax(), 0);
        assertEquals(1.8, line.getPurchasedTotalAmount(), 0);
        assertTrue(line.hasParentProduct() && line.hasRemarks());
        // The line carries discounts 3 and 7, and the summaries come in the order 7 (B), 3 (A), 9
        // (C). The letters therefore follow the summary order, giving "BA", and C is left out
        // because the line has no discount 9.
        assertEquals("BA", line.getDiscountCharacters(list(new DiscountsSummaryDTO(7, "B"),
                new DiscountsSummaryDTO(3, "A"), new DiscountsSummaryDTO(9, "C"))));
        // A line built with -1 counts as unsaved, the parent built with 5 as its last argument
        // counts as saved, and a default line counts as unsaved.
        assertFalse(line.isSavedLine());
        assertTrue(parent.isSavedLine());
        assertFalse(new TrxLine().isSavedLine());

        TrxLine copy = line.clone();
        // The clone copies the parent product deeply rather than sharing it.
        assertNotSame(parent, copy.getParentProduct());
        assertEquals("Pizza", copy.getParentProduct().getProductName());
        // getProperty indexes follow the serializer's property order. Index 8 returns the quantity
        // as the text "0.33333", not as a double.
        assertEquals("0.33333", copy.getProperty(8));
        assertEquals("no salt", copy.getRemarks());
        // Index 4 is IsGroupMeal, the fifth element in the XML, which was passed as true.
        assertEquals(true, copy.getProperty(4));
        assertEquals("V1", copy.getProperty(17));

        String xml = request("trxLine", line);
        assertTrue(xml, xml.contains("<trxLine><ProductId>11</ProductId><ProductName>Olives</ProductName><ProductType>MODIFIER</ProductType>"
                + "<IsCardProduct>false</IsCardProduct><IsGroupMeal>true</IsGroupMeal>"));
        // ParentModifierProduct nests the parent line's own properties, starting with its
        // ProductId and ProductName.
        assertTrue(xml, xml.contains("<ProductQuantity>0.33333</ProductQuantity><ProductPurchasePrice>1.5</ProductPurchasePrice>"
                + "<ProductPurchasedCardNumber>C100</ProductPurchasedCardNumber><ParentModifierSetId>0</ParentModifierSetId>"
                + "<ParentModifierProduct><ProductId>10</ProductId><ProductName>Pizza</ProductName>"));
        assertTrue(xml, xml.contains("<Remarks>no salt</Remarks><DBLineId>-1</DBLineId><ProductTotalAmount>1.8</ProductTotalAmount>"
                + "<ProductPurchaseTax>0.3</ProductPurchaseTax><UserVerificationId>V1</UserVerificationId>"));
    }

    @Test
    public void lineWithModifierSetsGoesOutWithTheSelectedModifiers() {
        TrxLine cheese = new TrxLine(21, "Cheese", 1, 0.5);
        cheese.setProductTotalAmount(0.5);
        // Toppings has a minimum of 1, a maximum of 3 and 1 free modifier, as the XML below shows.
        TrxModifierSet toppings = new TrxModifierSet("Toppings", "5", "Y", 1, 3, 1, list(cheese, new TrxLine(22, "Olives", 1, 0.75)));
        TrxModifierSet sauces = new TrxModifierSet("Sauces", "6", "Y", 0, 2, 0, new ArrayList<TrxLine>());
        TrxLineWithModifier pizza = new TrxLineWithModifier(10, "Pizza", "Large pizza", "MANUAL", false, "", 1, "Food", null,
                1, 12.5, 1.25, 13.75, "", -1, list(new TransactionDiscountsDTO(3)), list(toppings, sauces));

        // With a minimum of 1, position 0 is mandatory and position 1 is not. Sauces, with a
        // minimum of 0, has no mandatory position 0.
        assertTrue(toppings.isMandatoryModifier(0));
        assertFalse(toppings.isMandatoryModifier(1));
        assertFalse(sauces.isMandatoryModifier(0));
        // A fresh DTO with id 3 matches, so hasDiscount compares discount ids rather than
        // instances.
        assertTrue(pizza.hasDiscount(new TransactionDiscountsDTO(3)));
        assertFalse(pizza.hasDiscount(new TransactionDiscountsDTO(4)));
        assertEquals(3, pizza.getdiscount(0).getDiscountId());

        // The sets are converted before the pizza that holds them, each with its own class's
        // mapping constants.
        toppings.convertListToSoapObject(NS, TrxModifierSet.MAPPING_PARAMETER, TrxModifierSet.MAPPING_ELEMENT);
        sauces.convertListToSoapObject(NS, TrxModifierSet.MAPPING_PARAMETER, TrxModifierSet.MAPPING_ELEMENT);
        pizza.convertListToSoapObject(NS, TrxLineWithModifier.MAPPING_PARAMETER, TrxLineWithModifier.MAPPING_ELEMENT);
        String xml = request("trxLine", pizza);
        assertTrue(xml, xml.contains("<ModifierSets><TrxModifierSet><ModifierSetName>Toppings</ModifierSetName><ModifierSetId>5</ModifierSetId>"
                + "<ModifierShowInPos>Y</ModifierShowInPos><MinSelectableModsCount>1</MinSelectableModsCount>"
                + "<MaxSelectableModsCount>3</MaxSelectableModsCount><FreeModsCount>1</FreeModsCount><Modifiers><TrxLine><ProductId>21</ProductId>"));
        assertTrue(xml, xml.contains("<TrxModifierSet><ModifierSetName>Sauces</ModifierSetName>"));
        // A set with no selected modifiers writes Modifiers as an i:nil element, not as an empty
        // list.
        assertTrue(xml, xml.contains("<FreeModsCount>0</FreeModsCount><Modifiers i:nil=\"true\" /></TrxModifierSet></ModifierSets>"));
        // the selected modifiers are sent at a total of 0.0 and keep their own
        assertTrue(xml, xml.contains("<TrxLine><ProductId>21</ProductId>") && xml.contains("<ProductTotalAmount>0.0</ProductTotalAmount>"));
        // The zero total appears only in the XML, and the cheese line object still holds 0.5.
        assertEquals(0.5, cheese.getPurchasedTotalAmount(), 0);

        TrxLineWithModifier copy = pizza.clone();
        // The clone holds one set where the original held two. Sauces, whose selection is empty,
        // is absent, and Toppings comes first.
        assertEquals(1, copy.getModifierSetCount());
        assertEquals("Toppings", copy.getModifierSetList().get(0).getModifierSetName());
        // Selected modifiers are copied, not shared, and both selected lines survive, which is why
        // the count below is 2.
        assertNotSame(cheese, copy.getModifierSetList().get(0).getSelectedModifiers().get(0));
        assertEquals(2, copy.getModifierSetList().get(0).getModifiersCount());

        PurchasableModifierSet sizes = new PurchasableModifierSet("Size", "1", "Y", 1, 1, 0,
                list(new Product(31, "Small", "8"), new Product(32, "Large", "12")));
        PurchasableModifierSet extras = new PurchasableModifierSet("Extras", "2", "Y", 0, 2, 0, sizes, list(new Product(21, "Cheese", "0.5")));
        assertSame(sizes, extras.getParentModifierSet());
        assertTrue(extras.hasParent());
        assertFalse(sizes.hasParent());
        // The parent passed here, Empty, has no products, so Dips reports no parent even though
        // one was given.
        assertFalse(new PurchasableModifierSet("Dips", "3", "N", 0, 1, 0, new PurchasableModifierSet("Empty", "4", "N", 0, 0, 0,
                new ArrayList<Product>()), list(new Product(41, "Salsa", "1"))).hasParent());
        // Names come back in the order the products were listed.
        assertEquals(Arrays.asList("Small", "Large"), sizes.getModifierNames());
    }

    @Test
    public void comboLineReplacesProductsAndCategoriesAndGoesOutWithBoth() throws Exception {
        TrxLineWithModifier burger = new TrxLineWithModifier(51, "Burger", "Burger", "MANUAL", 1, "Food", null, "Y", false, null);
        // Property 5 carries a per-line text that the replace tests give to both the burger and
        // its look-alike.
        burger.setProperty(5, "guid-burger");
        TrxLineWithModifier drink = new TrxLineWithModifier(52, "Cola", "Cola", "MANUAL", 1, "Drinks", null, "Y", false, null);
        drink.setProperty(5, "guid-cola");
        TrxLineWithModifier fries = new TrxLineWithModifier(53, "Fries", "Fries", "MANUAL", 1, "Sides", null, "Y", false, null);
        TrxComboLine meal = new TrxComboLine(50, "Meal", "Meal deal", "COMBO", false, 1, "Combos", 1, 9.99, 0.5, 10.49,
                list(burger, drink), list(new TrxComboCategory(100, list(fries)), new TrxComboCategory(200, new ArrayList<TrxLineWithModifier>())));

        TrxLineWithModifier veggie = new TrxLineWithModifier(54, "Veggie burger", "Veggie", "MANUAL", 1, "Food", null, "Y", false, null);
        TrxLineWithModifier sameGuid = new TrxLineWithModifier(51, "Burger", "Burger", "MANUAL", 1, "Food", null, "Y", false, null);
        sameGuid.setProperty(5, "guid-burger");
        // sameGuid is a different instance with the burger's id and property 5. The burger in slot
        // 0 is therefore found without identity, veggie takes its place, and the drink stays in
        // slot 1.
        meal.replaceMainProduct(sameGuid, veggie);
        assertSame(veggie, meal.getComboProducts().get(0));
        assertSame(drink, meal.getComboProducts().get(1));
        try {
            // The burger is no longer among the combo products, so this second replace throws an
            // Exception with the message checked below.
            meal.replaceMainProduct(burger, veggie);
            fail("burger was replaced already");
        } catch (Exception e) {
            assertEquals("Combo main product not found to replace", e.getMessage());
        }
        TrxComboCategory salads = new TrxComboCategory(200, list(new TrxLineWithModifier(55, "Salad", "Salad", "MANUAL", 1, "Sides", null, "Y", false, null)));
        // A probe with id 200 and null products finds the category, so the match goes by category
        // id, not by instance.
        meal.replaceCategory(new TrxComboCategory(200, null), salads);
        assertSame(salads, meal.getComboCategory(200));

        // Combo lines take four mappings: one parameter and one element for products, and the same
        // pair for categories.
        meal.convertListToSoapObject(NS, TrxComboLine.MAPPING_PARAMETER_PRODUCT, TrxComboLine.MAPPING_PARAMETER_CATEGORY,
                TrxComboLine.MAPPING_ELEMENT_PRODUCT, TrxComboLine.MAPPING_ELEMENT_CATEGORY);
        String xml = request("trxLine", meal);
        assertTrue(xml, xml.contains("<ComboProducts><TrxLineWithModifier><ProductId>54</ProductId>"));
        assertTrue(xml, xml.contains("</TrxLineWithModifier><TrxLineWithModifier><ProductId>52</ProductId>"));
        assertTrue(xml, xml.contains("<ComboCategoryProducts><TrxComboCategory><CategoryId>100</CategoryId><Products><TrxLineWithModifier><ProductId>53</ProductId>"));
        // Category 200 now writes the salad (55) it received from the replace.
        assertTrue(xml, xml.contains("<TrxComboCategory><CategoryId>200</CategoryId><Products><TrxLineWithModifier><ProductId>55</ProductId>"));

        // Set after construction to check that the clone carries a property changed later, not
        // only constructor values.
        meal.setProperty(4, true);
        TrxComboLine copy = meal.clone();
        assertEquals(true, copy.getProperty(4));
        assertEquals(2, copy.getComboProducts().size());
        // Combo products and categories are copied deeply, while names and contents are kept.
        assertNotSame(veggie, copy.getComboProducts().get(0));
        assertEquals("Veggie burger", copy.getComboProducts().get(0).getProductName());
        assertNotSame(salads, copy.getComboCategory(200));
        assertTrue(copy.getComboCategory(200).hasProducts());
    }

    @Test
    public void productsFilterParamsWriteTheirSeventeenProperties() throws Exception {
        ProductsFilterParams params = new ProductsFilterParams("00:11:22:33:44:55", "CARD1", "2026-12-16", ProductsFilterParams.DEVICE_TYPE,
                true, 1, false, 3, true, 42);
        String xml = request("productsFilterParams", params);
        Element filter = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("productsFilterParams").item(0);
        List<String> sent = new ArrayList<String>();
        // Walks only direct children in document order, so the list pins both the order and the
        // values of all seventeen elements.
        for (Node node = filter.getFirstChild(); node != null; node = node.getNextSibling()) {
            sent.add(node.getNodeName() + "=" + node.getTextContent());
        }
        // LoginId, LanguageCode, ProductTypeExclude and ProductType have no text, and
        // ProductTypeId goes out as -1. None of these came from a constructor argument, and
        // DEVICE_TYPE writes as Tablet.
        assertEquals(Arrays.asList("MachineName=00:11:22:33:44:55", "RequiresCardProduct=false", "SiteId=3", "DateOfPurchase=2026-12-16",
                "LanguageId=1", "NewCard=false", "CardNumber=CARD1", "LoginId=", "LanguageCode=", "ProductTypeExclude=", "ProductTypeId=-1",
                "ProductId=42", "ShowProductContents=false", "ProductType=", "DeviceType=Tablet", "ValidateCard=true",
                "FetchUpsellProduct=true"), sent);
        // Index 17 is one past the last property (0 to 16), and it gives null rather than
        // throwing.
        assertNull(params.getProperty(17));
    }
}
