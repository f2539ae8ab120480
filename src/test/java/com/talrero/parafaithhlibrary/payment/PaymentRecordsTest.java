/*
 * Builds PaymentModeDTOs from a SOAP reply parsed by ksoap2 and records cash, debit, other and
 * credit payments on TrxPayment. It then checks the cancelling payment that a saved credit payment
 * produces, down to the SOAP request it serializes to. mode and GATEWAY_LOOKUP build the XML for
 * one payment mode with its gateway lookup. reply wraps that XML in an envelope, so PaymentModeDTO
 * reads the same kind of SoapObject a service call would return. setPaymentId is called before
 * each cancellation, and the credit payment's cancelled copy takes that ID as its parent.
 */
package com.talrero.parafaithhlibrary.payment;

import com.talrero.parafaithhlibrary.transaction.CCTransactionsPGWDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Payment modes read from a SOAP reply; payments recorded, cancelled and written as SOAP. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRecordsTest {

    /**
     * In this template %d is the gateway ID and %s is the LookupValue element, both filled in by
     * mode.
     */
    private static final String GATEWAY_LOOKUP = "<PaymentGateway><LookupValueId>%d</LookupValueId><LookupId>4</LookupId>"
            + "<LookupName>PAYMENT_GATEWAY</LookupName>%s<Description /><SynchStatus>true</SynchStatus></PaymentGateway>";

    private static String mode(int id, String name, boolean cash, boolean credit, int gateway, String gatewayValue) {
        return "<PaymentModeDTO><PaymentModeId>" + id + "</PaymentModeId><PaymentMode>" + name + "</PaymentMode><IsCash>" + cash
                + "</IsCash><IsDebitCard>false</IsDebitCard><IsCreditCard>" + credit + "</IsCreditCard><Gateway>" + gateway
                + "</Gateway><ManagerApprovalRequired>false</ManagerApprovalRequired>" + String.format(GATEWAY_LOOKUP, gateway, gatewayValue)
                + "</PaymentModeDTO>";
    }

    // The result element of a SOAP reply, as the SOAP client reads it
    private static SoapObject reply(String result) throws Exception {
        // After parsing, getResponse yields the GetPaymentModesResult element, whose properties
        // are the PaymentModeDTO elements in document order.
        String xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetPaymentModesResponse>"
                + "<GetPaymentModesResult>" + result + "</GetPaymentModesResult></GetPaymentModesResponse></soap:Body></soap:Envelope>";
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.parseResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return (SoapObject) envelope.getResponse();
    }

    @Test
    public void paymentsAreRecordedCancelledAndSentAsSoapProperties() throws Exception {
        // Gateway 7 with a lookup value makes the credit mode configured, while gateway -1 with an
        // empty LookupValue leaves the cash mode unconfigured.
        SoapObject modes = reply(mode(3, "Credit Card", false, true, 7, "<LookupValue>Element</LookupValue>")
                + mode(1, "Cash", true, false, -1, "<LookupValue />"));
        PaymentModeDTO creditMode = new PaymentModeDTO((SoapObject) modes.getProperty(0));
        PaymentModeDTO cashMode = new PaymentModeDTO((SoapObject) modes.getProperty(1));
        assertTrue(creditMode.isCreditCard() && creditMode.isGatewayConfigured());
        assertEquals("Element", creditMode.getPaymentGateway());
        assertEquals(7, creditMode.getGateway());
        assertTrue(cashMode.isCash());
        assertFalse(cashMode.isGatewayConfigured());

        TrxPayment cash = new TrxPayment(cashMode, "C100", "clerk7", "mac-1", "20.0");
        // The tendered 50.0 is kept apart from the 20.0 payment amount.
        cash.addCashPaymentDetails("50.0");
        assertEquals(50.0, cash.getTenderedAmount(), 0);
        cash.setPaymentId(41);
        // The cancelling payment's tendered amount is the negated payment amount, -20.0, not the
        // 50.0 that was tendered.
        assertEquals(-20.0, cash.getCancelledTrxPayment().getTenderedAmount(), 0);

        // Debit and other details are added on the cash mode here. The card number and the
        // reference come back exactly as given.
        TrxPayment debit = new TrxPayment(cashMode, "C100", "clerk7", "mac-1", "5.0");
        debit.addDebitCardPaymentDetails("5500000000000004");
        assertEquals("5500000000000004", debit.getPaymentCardNumber());
        TrxPayment other = new TrxPayment(cashMode, "C100", "clerk7", "mac-1", "5.0");
        other.addOthersPaymentDetails("Voucher 77");
        assertEquals("Voucher 77", other.getReference());

        CCTransactionsPGWDTO gatewayRecord = new CCTransactionsPGWDTO(9, "INV9", "", "R1", "0", "1", "AP", "XXXX1111", "Visa",
                "Sale", "REF9", "25.50", "25.50", "2026-12-16T10:00:00", "AP123", "", "Processor", "", "Swiped", "", "g-1",
                false, 1, "0.00", -1);
        TrxPayment credit = new TrxPayment(creditMode, "C100", "clerk7", "mac-1", "25.5");
        credit.addCreditCardPaymentDetails("4111111111111111", "DOE/JOHN", "Visa", "1227", "REF9", "INV9", "Approved", "AP123", gatewayRecord);
        credit.setPaymentId(42);

        // The cancelled copy is unsaved and has amount -25.5 and parent ID 42. Its authorization
        // is REF9, taken from the reference rather than the approval code AP123. It also holds a
        // separate gateway record with the same RefNo and keeps the Element payment mode.
        TrxPayment cancelled = credit.getCancelledTrxPayment();
        assertTrue(credit.isPaymentSaved());
        assertFalse(cancelled.isPaymentSaved());
        assertEquals(-25.5, cancelled.getAmount(), 0);
        assertEquals(42, cancelled.getParentPaymentId());
        assertEquals("REF9", cancelled.getCreditCardAuthorization());
        assertNotSame(gatewayRecord, cancelled.getCcTransactionsPGWDTO());
        assertEquals("REF9", cancelled.getCcTransactionsPGWDTO().getRefNo());
        assertEquals("Element", cancelled.getSelectedPaymentMode().getPaymentGateway());

        // The cancelled payment is added as a property, so ksoap2 writes it out with its nested
        // payment mode and gateway record.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.setOutputSoapObject(new SoapObject("http://tempuri.org/", "SavePayment").addProperty("payment", cancelled));
        String request = new String(envelope.createRequestData(), StandardCharsets.UTF_8);
        // Each snippet is checked with contains, so element order matters only inside a snippet.
        // The cancelled copy serializes InvoiceNumber and PaymentId as -1 although the original
        // was recorded with INV9 and ID 42.
        for (String element : new String[]{"<InvoiceNumber>-1</InvoiceNumber>", "<CreditCardAuthorization>REF9</CreditCardAuthorization>",
                "<CreditCardNumber>4111111111111111</CreditCardNumber>", "<PaymentId>-1</PaymentId>", "<ParentPaymentId>42</ParentPaymentId>",
                "<Amount>-25.5</Amount>", "<SelectedPaymentMode><PaymentModeId>3</PaymentModeId><PaymentMode>Credit Card</PaymentMode>",
                "<PaymentGateway>Element</PaymentGateway>", "<CCTransactionsPGWDTO><ResponseID>9</ResponseID><InvoiceNo>INV9</InvoiceNo>",
                "<SynchStatus>false</SynchStatus><SiteId>1</SiteId><TipAmount>0.00</TipAmount><MasterEntityId>-1</MasterEntityId></CCTransactionsPGWDTO>"}) {
            assertTrue(element, request.contains(element));
        }
    }
}
