// Stand-in for the card processor's SOAP service that MercuryPaymentGateway calls through
// MercuryServer: CreditTransaction reads the TStream request document (parameter tran)
// and answers an RStream reply document as text. A sale is Declined with a text unless a test
// calls approveSales(true); an approved sale echoes the invoice and reference numbers and
// authorizes the purchase amount. The last request document is kept for the test to read.
package backoffice;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;


import org.w3c.dom.Element;

public final class CardProcessorMethods {

    private static boolean approveSales = false;
    private static int lastAuthCode = 100000;
    private static String lastRequest = "";

    static void register(BackOfficeServer server) {
        server.method("CreditTransaction", CardProcessorMethods::creditTransaction);
    }

    public static void approveSales(boolean approve) {
        approveSales = approve;
    }

    /** The TStream document of the last CreditTransaction call. */
    public static String lastRequest() {
        return lastRequest;
    }

    private static String creditTransaction(BackOfficeServer server, Element request) throws Exception {
        lastRequest = BackOfficeServer.param(request, "tran");
        Element tStream = BackOfficeServer.parse(new ByteArrayInputStream(lastRequest.getBytes(StandardCharsets.UTF_8)));
        Element transaction = BackOfficeServer.child(tStream, "Transaction");
        Element amount = BackOfficeServer.child(transaction, "Amount");
        String purchase = BackOfficeServer.param(amount, "Purchase");
        String cmdResponse;
        String tranResponse = BackOfficeServer.element("InvoiceNo", BackOfficeServer.param(transaction, "InvoiceNo"))
                + BackOfficeServer.element("RefNo", BackOfficeServer.param(transaction, "RefNo"));
        if (approveSales) {
            cmdResponse = BackOfficeServer.element("CmdStatus", "Approved") + BackOfficeServer.element("TextResponse", "AP");
            tranResponse += "<Amount>" + BackOfficeServer.element("Purchase", purchase) + BackOfficeServer.element("Authorize", purchase)
                    + "</Amount>" + BackOfficeServer.element("AuthCode", String.valueOf(++lastAuthCode));
        } else {
            cmdResponse = BackOfficeServer.element("CmdStatus", "Declined")
                    + BackOfficeServer.element("TextResponse", "DECLINED " + BackOfficeServer.param(transaction, "TranCode") + " " + purchase);
        }
        return BackOfficeServer.escape("<RStream><CmdResponse>" + cmdResponse + "</CmdResponse><TranResponse>" + tranResponse
                + "</TranResponse></RStream>");
    }
}
