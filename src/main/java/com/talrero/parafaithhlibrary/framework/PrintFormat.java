/*
 * Builds printer command strings for receipts in the CPCL label language: each receipt is a chain
 * of independent blocks, each opened by a "!" header whose fifth field is that block's height and
 * closed by PRINT, and the chain is simply concatenated. ML sections stack rows at a fixed line
 * pitch, so a block's height is kept in step with its row count, usually 30 per row. A shared
 * private helper wraps the site name and comma-separated address into one to three header rows.
 * The product table's height lives in a field that getDisplayableProductName rewrites, so that
 * call must come before the table block is assembled.
 */
package com.talrero.parafaithhlibrary.framework;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class PrintFormat {
    public static final String TRX_RECEIPT = "TrxReceipt";
    public static final String CUSTOMER_RECEIPT = "CustomerReceipt";
    public static final String MERCHANT_RECEIPT = "MerchantReceipt";
    public static final int RECEIPT_WIDTH = 550;
    public static final int RECEIPT_HEIGHT = -1;
    /**
     * Separator block 50 high that prints one centred row of dashes; getTrxReceiptCpclString and
     * getCreditCardReceiptCpclString put it before and after their receipts.
     */
    String line = "! 0 0 0 50 1\r\nCENTER\r\nTEXT 7 0 10 20\r\n------------------------------------\r\nPRINT\r\n";
    /**
     * Height of the product table block in getTrxReceiptCpclString. getDisplayableProductName
     * overwrites it on every call with 80 for a one-row name or 130 for a wrapped one, so it
     * always holds the value for the last name formatted.
     */
    public int trxReceiptTableLength = 80;

    /**
     * Returns one receipt string in this order: site header, date and host, terminal, card
     * details, grand total, signature area and a closing Check Closed banner. cCardAccountNo,
     * invoiceNumber and transactionStatus must be non-null because compareTo is called on each of
     * them.
     */
    public String getCreditCardReceipt(String siteName, String siteAddress, String date, String time, String hostName, String terminal, String grandTotal, String cCardAccountNo, String invoiceNumber, String transactionStatus, String approvalNumber) {
        String receiptStringWithSignature;
        String receiptHeader;
        String signatureDetails;

        String paymentInfo;
        String cashClosed;
        String creditCardDetails;
        String terminalInfo;
        String hostInfo;
        // Starts at 10 and gains 30 per site row below, matching the ML 30 pitch, so one, two or
        // three rows give heights 40, 70 or 100.
        int headerHeight = 10;

        // Comes back with one to three rows: the name cut to 40 characters, then up to two wrapped
        // address rows; a one-row result falls to the final else branch.
        String[] siteInfo = getPrintableSiteInfo(siteName, siteAddress);
        String siteInfoString;
        if(siteInfo.length == 3)
        {
            headerHeight = headerHeight + 90;
            siteInfoString = siteInfo[0] + "\r\n" + siteInfo[1] + "\r\n"
                    + siteInfo[2] + "\r\n";
        }
        else if(siteInfo.length == 2)
        {
            headerHeight = headerHeight + 60;
            siteInfoString = siteInfo[0] + "\r\n" + siteInfo[1] + "\r\n";
        }
        else
        {
            headerHeight = headerHeight + 30;
            siteInfoString = siteInfo[0] + "\r\n";
        }
        // Print Receipt Header
        receiptHeader = "! 0 0 0 " + headerHeight + " 1\r\nCENTER\r\n" +
                "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + siteInfoString
                + "ENDML\r\nPRINT\r\n";
        // Print Host Information

        hostInfo = "! 0 0 0 60 1\r\nLEFT\r\n" +
                "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + "Date:" + date
                + " " + time + "\r\n"
                + "Host:" + hostName + "\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";



        // Print Terminal
        terminalInfo = "! 0 0 0 30 1\r\nLEFT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + "Terminal:" + terminal + "\r\n"
                + "ENDML\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";
        // Print Credit Card Details

        if(cCardAccountNo.compareTo("") == 0 && invoiceNumber.compareTo("-1") == 0 && transactionStatus.compareTo("") == 0){
            // All three card fields at their empty markers (blank account, invoice "-1", blank
            // status) mean there is no card payment, so a 10-high blank block takes the place of
            // the card rows.
            creditCardDetails = "! 0 0 0 10 1\r\nLEFT\r\n"
                    + "TEXT 7 0 0 0\r\n"
                    + " \r\n"
                    + "PRINT\r\n";
        }
        else {
            // Without an approval number the block has three rows and is 90 high; with one it has
            // four rows and is 120 high. A null approval number is treated the same as an empty
            // one here.
            if (approvalNumber == null || approvalNumber.compareTo("") == 0) {
                creditCardDetails = "! 0 0 0 90 1\r\nLEFT\r\n" +
                        "ML 30\r\n"
                        + "TEXT 7 0 0 0\r\n"
                        + "Acc No:" + cCardAccountNo + "\r\n"
                        + "Inv No:" + invoiceNumber + "\r\n"
                        + "Status:" + transactionStatus + "\r\n"
                        + "ENDML\r\n"
                        + "PRINT\r\n";
            } else {
                creditCardDetails = "! 0 0 0 120 1\r\nLEFT\r\n"
                        + "ML 30\r\n"
                        + "TEXT 7 0 0 0\r\n"
                        + "Acc No:" + cCardAccountNo + "\r\n"
                        + "Inv No:" + invoiceNumber + "\r\n"
                        + "Status:" + transactionStatus + "\r\n"
                        + "Approval No:" + approvalNumber + "\r\n"
                        + "ENDML\r\n"
                        + "PRINT\r\n";
            }
       }
            // Print Payment Amount Details
        paymentInfo = "! 0 0 0 30 1\r\nLEFT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + "Grand Total:" + grandTotal + "\r\n"
                + "ENDML\n\rPRINT\r\n";

        // Print If Check Closed
        cashClosed = "! 0 0 10 100 1\r\nCENTER\r\n" +
                "TEXT 7 0 0 20\r\n"
                + " --- Check Closed ---\r\n"
                + "PRINT\r\n";
        // Rule line, SIGNATURE caption and agreement text sit at fixed y offsets 50, 75 and 110
        // inside one 220-high block, which is placed just before the Check Closed banner.
        signatureDetails =  "! 0 0 0 220 1\r\nCENTER\r\n" +
                "ML 45\r\n"
                + "TEXT 7 0 0 50\r\n"
                + "____________________________________\r\n"
                + "ENDML\r\n"
                + "CENTER\r\n"
                + "ML 35\r\n"
                + "TEXT 7 0 0 75\r\n"
                + " SIGNATURE\r\n"
                + "ENDML\r\n"
                + "ML 35\r\n"
                + "TEXT 7 0 0 110\r\n"
                + " I AGREE TO PAY THE ABOVE TOTAL\r\n"
                + " AMOUNT ACCORDING TO CARD ISSUER\r\n"
                + " AGREEMENT\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";

            //merging all the above strings to one

            receiptStringWithSignature = receiptHeader
                    + hostInfo
                    + terminalInfo
                    + creditCardDetails
                    + paymentInfo
                    + signatureDetails
                    + cashClosed;

        return receiptStringWithSignature;
    }

    /**
     * Builds a one-item transaction receipt: company header, a four-column product table,
     * right-aligned totals and a footer with the card balance, bracketed by the dashed separator.
     * The product name passes through getDisplayableProductName before the table string is built,
     * which is what sets the table height used in that block's header.
     */
    public String getTrxReceiptCpclString(String companyName, String date, String receiptNumber,
                                          String cashier, String posDescription,
                                          String productName, String Quantity, String price, String Amount,
                                          String cardBalanceAmt,  String transactionTotalAmt,
                                          String totalTax, String grandTotal) {
        // Print Trx Receipt Header -- Change here for Header change purpose
        String receiptHeadder = "! 0 0 0 170 1\r\nCENTER\r\n" +
                "ML 30\r\n"
                + "TEXT 7 0 10 20\r\n"
                + " " + companyName + "\r\n"
                + " Date:" + date + "\r\n"
                + " Receipt No:" + receiptNumber + " Cashier:" + cashier + "\r\n"
                + " POS:" + posDescription + "\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";

        // Print Trx Table
        String products = "Product" + "\r\n" + getDisplayableProductName(productName);
        String Qty      = "Qty" + "\r\n" + Quantity;
        // Each column is a header row followed by its value; price and amount may be split over
        // two rows by their helpers, while the quantity is placed as given.
        String Price    = "Price" + "\r\n" + getDisplayablePrice(price);
        String Amt      = "Amt" + "\r\n" + getDisplayableAmount(Amount);
        // Four ML 47 columns are drawn side by side in one block at x 0, 290, 350 and 470, all
        // starting at y 0. The height comes from trxReceiptTableLength, just set by the product
        // name call, for example 130 when the name wrapped.
        String receiptTable =
                "! 0 0 0 " + trxReceiptTableLength + " 1\r\nLEFT\r\n"
                + "ML 47\r\n"
                + "TEXT 7 0 0 0\r\n"
                + products + "\r\n"
                + "ENDML\r\n"
                + "ML 47\r\n"
                + "TEXT 7 0 290 0\r\n"
                + Qty + "\r\n"
                + "ENDML\r\n"
                + "ML 47\r\n"
                + "TEXT 7 0 350 0\r\n"
                + Price + "\r\n"
                + "ENDML\r\n"
                + "ML 47\r\n"
                + "TEXT 7 0 470 0\r\n"
                + Amt + "\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";

        // Print Trx Amount Details
        String receiptAmountInfo = "! 0 0 0 100 1\r\nRIGHT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 10 20\r\n"
                + "Transaction total:" + transactionTotalAmt + "\r\n"
                + "Total tax:" + totalTax + "\r\n"
                + "Grand Total:" + grandTotal
                + "\r\nENDML\r\n"
                + "PRINT\r\n";

        // Print Thank You Verbiage
        String receiptFooter = "! 0 0 0 110 1\r\nCENTER\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 10 20\r\n"
                + " Have a Nice Day\r\n"
                + " Your Card Balance is " + cardBalanceAmt + "\r\n"
                + " Thank You,Visit Again\r\n"
                + " ---------------------------------------- \r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";

        //merging all the above strings to one
        String finalReciptString = line
                + receiptHeadder
                + receiptTable
                + receiptAmountInfo
                + receiptFooter
                + line
                + "\r\n";

        return finalReciptString;
    }

    /**
     * Returns two variants of the same receipt. Index 0 includes the signature block, placed
     * between the totals and the footer, and index 1 omits it; every other block is shared.
     * tenderedAmount and the three card fields must be non-null, and so must approvalNumber
     * whenever card details are present, since compareTo is called on them.
     */
    public String[] getTrxReceiptCecCpclString(String siteName, String siteAddress, String date, String time,
                                           String hostName, String terminal,
                                           ArrayList<NameValuePair> receiptTrxLines,
                                           String total, String tax, String grandTotal,
                                           String paymentMode, String cCardAccountNo, String invoiceNumber,
                                           String transactionStatus, String approvalNumber,  String transactionNo, String gameCardLabel,
                                           String gameCardNo, String tentNo, String tenderedAmount, String changeToGive, boolean isCec ) {
        String finalReciptStringWithSignature;
        String finalReciptStringWithoutSignature;
        // Print Trx Receipt Header -- Change here for Header change purpose

        int headderHight = 10;
        // Same wrapping helper and height rule as in getCreditCardReceipt: 10 plus 30 per site
        // row.
        String[] siteInfo = getPrintableSiteInfo(siteName, siteAddress);
        String siteInfoString;
        if(siteInfo.length == 3)
        {
            headderHight = headderHight + 90;
            siteInfoString = siteInfo[0] + "\r\n" + siteInfo[1] + "\r\n"
                    + siteInfo[2] + "\r\n";
        }
        else if(siteInfo.length == 2)
        {
            headderHight = headderHight + 60;
            siteInfoString = siteInfo[0] + "\r\n" + siteInfo[1] + "\r\n";
        }
        else
        {
            headderHight = headderHight + 30;
            siteInfoString = siteInfo[0] + "\r\n";
        }

        String receiptHeadder = "! 0 0 0 " + headderHight + " 1\r\nCENTER\r\n" +
                "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + siteInfoString
                + "ENDML\r\n"
                + "PRINT\r\n";

        // Host name on the left and the date right-aligned on the same 30-high row; both ML
        // sections start at y 0, so they share that row.
        String hostInfo = "! 0 0 0 30 1\r\nLEFT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + "Host:" + hostName + "\r\n"
                + "ENDML\r\n"
                + "RIGHT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + date + "\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";


        // Terminal and time are paired on one row the same way as host and date.
        String terminalInfo = "! 0 0 0 30 1\r\nLEFT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + "Terminal:" + terminal + "\r\n"
                + "ENDML\r\n"
                + "RIGHT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + time + "\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";

        String transactionInfo;
        // An empty tendered amount drops the Tendered and Change rows. Four rows give a 130-high
        // block and six give 190, that is 30 per row plus 10.
        if(tenderedAmount.compareTo("") == 0) {
            transactionInfo = "! 0 0 0 130 1\nLEFT\n"
                    + "ML 30\r\n"
                    + "TEXT 7 0 0 0\r\n"
                    + gameCardLabel + gameCardNo + "\r\n"
                    + "Trx No:" + transactionNo + "\r\n"
                    + "Tent No:" + tentNo + "\r\n"
                    + "Payment Mode:" + paymentMode + "\r\n"
                    + "ENDML\r\n"
                    + "PRINT\r\n";
        }
        else
        {
            transactionInfo = "! 0 0 0 190 1\nLEFT\n"
                    + "ML 30\r\n"
                    + "TEXT 7 0 0 0\r\n"
                    + gameCardLabel + gameCardNo + "\r\n"
                    + "Trx No:" + transactionNo + "\r\n"
                    + "Tent No:" + tentNo + "\r\n"
                    + "Payment Mode:" + paymentMode + "\r\n"
                    + "Tendered:" + tenderedAmount + "\r\n"
                    + "Change:" + changeToGive + "\r\n"
                    + "ENDML\r\n"
                    + "PRINT\r\n";
        }

        String creditCardDetails;
        // Same empty-marker test as in getCreditCardReceipt, with a 10-high blank block when there
        // is no card payment. Here the card blocks are 100 and 140 high for three and four rows.
        if(cCardAccountNo.compareTo("") == 0 && invoiceNumber.compareTo("-1") == 0 && transactionStatus.compareTo("") == 0){
            creditCardDetails = "! 0 0 0 10 1\r\nLEFT\r\n"
                    + "TEXT 7 0 0 0\r\n"
                    + " \r\n"
                    + "PRINT\r\n";
        }
        else {
           if (approvalNumber.compareTo("") == 0) {
                creditCardDetails = "! 0 0 0 100 1\r\nLEFT\r\n" +
                        "ML 30\r\n"
                        + "TEXT 7 0 0 0\r\n"
                        + "Acc No:" + cCardAccountNo + "\r\n"
                        + "Inv No:" + invoiceNumber + "\r\n"
                        + "Status:" + transactionStatus + "\r\n"
                        + "ENDML\r\n"
                        + "PRINT\r\n";
            } else {
                creditCardDetails = "! 0 0 0 140 1\r\nLEFT\r\n"
                        + "ML 30\r\n"
                        + "TEXT 7 0 0 0\r\n"
                        + "Acc No:" + cCardAccountNo + "\r\n"
                        + "Inv No:" + invoiceNumber + "\r\n"
                        + "Status:" + transactionStatus + "\r\n"
                        + "Approval No:" + approvalNumber + "\r\n"
                        + "ENDML\r\n"
                        + "PRINT\r\n";
            }
        }

        // Each NameValuePair becomes its own 30-high block with the name on the left and the value
        // right-aligned on one row. For example, the pair ("Soda x2", "4.00") prints both on one
        // line. An empty list adds nothing.
        String transactionLines = "";
        for ( int lIterator = 0; lIterator < receiptTrxLines.size(); lIterator++) {
            transactionLines += "! 0 0 0 30 1\r\nLEFT\r\n"
                    + "ML 30\r\n"
                    + "TEXT 7 0 0 0\r\n"
                    + receiptTrxLines.get(lIterator).getName() + "\r\n"
                    + "ENDML\r\n"
                    + "RIGHT\r\n"
                    + "ML 30\r\n"
                    + "TEXT 7 0 0 0\r\n"
                    + receiptTrxLines.get(lIterator).getValue() + "\r\n"
                    + "ENDML\r\n"
                    + "PRINT\r\n";
        }

        // Labels sit in a left column and the three amounts in a right column at the same pitch,
        // so each amount lines up with its label only while each value fits on one row.
        String  paymentInfo = "! 0 0 0 90 1\r\nLEFT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + "Total\r\nTax\r\nGrand Total\r\n"
                + "ENDML\r\n"
                + "RIGHT\r\n"
                + "ML 30\r\n"
                + "TEXT 7 0 0 0\r\n"
                + total + "\r\n"
                + tax + "\r\n"
                + grandTotal + "\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";
        // Stays empty unless isCec is set, so otherwise the footer adds nothing to either variant.
        String receiptFooter = "";

            if (isCec) {
                receiptFooter = "! 0 0 0 120 1\r\nCENTER\r\n"
                        + "ML 30\r\n"
                        + "TEXT 7 0 0 0\r\n"
                        + " Sign-up for money\r\n"
                        + " saving coupons and monthly\r\n"
                        + " newsletters at\r\n"
                        + " www.funcenter.example\r\n"
                        + "ENDML\r\n"
                        + "PRINT\r\n";
            }

        // The Check Closed banner is the last block of both variants.
        String cashClosed = "! 0 0 10 100 1\r\nCENTER\r\n" +
                "TEXT 7 0 0 20\r\n"
                + " --- Check Closed ---\r\n"
                + "PRINT\r\n";

        // Same signature layout as in getCreditCardReceipt, except that the rule row uses a pitch
        // of 35 rather than 45.
        String signatureDetails =  "! 0 0 0 220 1\r\nCENTER\r\n" +
                "ML 35\r\n"
                + "TEXT 7 0 0 50\r\n"
                + "____________________________________\r\n"
                + "ENDML\r\n"
                + "CENTER\r\n"
                + "ML 35\r\n"
                + "TEXT 7 0 0 75\r\n"
                + " SIGNATURE\r\n"
                + "ENDML\r\n"
                + "ML 35\r\n"
                + "TEXT 7 0 0 110\r\n"
                + " I AGREE TO PAY THE ABOVE TOTAL\r\n"
                + " AMOUNT ACCORDING TO CARD ISSUER\r\n"
                + " AGREEMENT\r\n"
                + "ENDML\r\n"
                + "PRINT\r\n";

        //merging all the above strings to one
        finalReciptStringWithoutSignature = receiptHeadder
                + hostInfo
                + terminalInfo
                + transactionInfo
                + creditCardDetails
                + transactionLines
                + paymentInfo
                + receiptFooter
                + cashClosed;

        // Differs from the string above only by signatureDetails, which is inserted before the
        // footer.
        finalReciptStringWithSignature = receiptHeadder
                + hostInfo
                + terminalInfo
                + transactionInfo
                + creditCardDetails
                + transactionLines
                + paymentInfo
                + signatureDetails
                + receiptFooter
                + cashClosed;
        // Callers pick the variant by position: 0 with signature, 1 without.
        String[] finalReceiptCpclString = {finalReciptStringWithSignature, finalReciptStringWithoutSignature};
        return finalReceiptCpclString;

    }
    /**
     * Lays out the site name and comma-separated address as one to three header rows. Row 0 is the
     * name cut to 40 characters. Address segments are packed into pending text, each followed by a
     * comma, while that text stays under 40 characters. A segment that does not fit either closes
     * the second row or, once two rows exist, ends the layout with the pending text as the third
     * row. Any exception thrown while wrapping resets the result to the name row alone.
     */
    private  String[] getPrintableSiteInfo(String siteName, String siteAddress){
        ArrayList<String> siteInfoList = new ArrayList<String>();
        siteInfoList.add(siteName.length()<= 40? siteName:siteName.substring(0,40));
        // Splits on commas only, so a space after a comma stays at the start of the next segment;
        // String.split also drops trailing empty segments.
        String addressLines[] = siteAddress.split(",");

        try {
            String line = "";
            // Runs one step past the last segment. The pass where lItrator equals
            // addressLines.length flushes whatever is still pending in line.
            for(int lItrator = 0; lItrator <=addressLines.length ; lItrator++){
                // Rows are only added while the list holds one or two entries, so it never grows
                // beyond three.
                if(siteInfoList.size()<=3) {
                    if (lItrator == addressLines.length) {
                        if (line.length() != 0) {
                            // With two rows already, the pending text without its trailing comma
                            // becomes the third row, cut to 40 characters. Example with only the
                            // name row: "12 Oak Street,Springfield,IL 62701," is 35 characters,
                            // under 50, so it becomes the single row "12 Oak Street,Springfield,IL
                            // 62701", for two rows in total.
                            if (siteInfoList.size() == 2)
                                siteInfoList.add(line.substring(0, line.length() - 1).length() > 40 ?
                                        line.substring(0, 40) : line.substring(0, line.length() - 1));
                            else if (siteInfoList.size() == 1)
                                if (line.substring(0, line.length() - 1).length() < 50)
                                    siteInfoList.add(line.substring(0, line.length() - 1));
                                else {
                                    // Pending text of 50 or more characters is split into
                                    // characters 0 to 39, then 40 up to the trailing comma, or
                                    // only 40 to 79 when that remainder is 40 or longer. For
                                    // example, 60 characters plus a comma give a 40-character row
                                    // and a 20-character row.
                                    siteInfoList.add(line.substring(0, 40));
                                    siteInfoList.add((line.substring(40, line.length() - 1)).length() < 40 ? line.substring(40, line.length() - 1) : line.substring(40, 80));
                                }
                        }
                        break;
                    } else if (line.length() < 40
                            && (line.length() + addressLines[lItrator].length()) < 40) {
                        // The segment fits, so it is appended with a comma separator; the flush
                        // step strips the last comma when it emits the row.
                        line = line + addressLines[lItrator] + ",";
                    } else {
                        // Only the name row exists so far, so this segment ends the second row.
                        if (siteInfoList.size() == 1){
                            // For a multi-word segment, the first word (or its first 7 characters
                            // when it has 8 or more) completes the second row. The remaining words
                            // seed the next pending text, each followed by a comma in place of its
                            // space. Example: pending "Building 4,Suite 210," (21) plus "North
                            // Riverside Avenue" (22) reaches 43, so the row becomes "Building
                            // 4,Suite 210,North" and the pending text becomes "Riverside,Avenue,".
                            String lineWords[] = addressLines[lItrator].split(" ");
                            if(lineWords.length>1)
                            {
                                if(lineWords[0].length()<8){
                                    line = line + lineWords[0];
                                    siteInfoList.add(line);
                                    line="";
                                }
                                else
                                {
                                    // A first word of 8 or more characters has its first 7
                                    // characters end the row, and the rest of it starts the
                                    // pending text.
                                    line = line + lineWords[0].substring(0, 7);
                                    siteInfoList.add(line);
                                    line=lineWords[0].substring(7, lineWords[0].length()) + ",";
                                }
                                for (int jItrator = 1; jItrator < lineWords.length; jItrator++)
                                    line = line + lineWords[jItrator] + ",";
                            }
                            else
                            {
                                // For a single-word segment, the row is filled up to 40
                                // characters. If 5 or fewer characters would be left over, the
                                // whole segment goes on this row instead, so the row can exceed
                                // 40. Example: pending of 14 leaves room for 26; a 30-character
                                // word leaves 4 over, giving a 45-character row with its comma.
                                // Otherwise the word is cut at the 40 mark and its tail becomes
                                // the pending text.
                                int addableCharLength = 40 - line.length();
                                if(addressLines[lItrator].substring(addableCharLength, addressLines[lItrator].length()).length()<=5)
                                {
                                    line = line + addressLines[lItrator] + ",";
                                    siteInfoList.add(line);
                                    line="";
                                }
                                else
                                {
                                    line = line + addressLines[lItrator].substring(0, addableCharLength);
                                    siteInfoList.add(line);
                                    line=addressLines[lItrator].substring(addableCharLength, addressLines[lItrator].length()) + ",";
                                }

                            }
                        }
                        else if (siteInfoList.size() == 2) {
                            // Two rows exist and this segment does not fit, so the pending text
                            // becomes the third row and the loop ends; this segment and any later
                            // ones are not printed.
                            if(line.length()!=0)
                                siteInfoList.add(line.substring(0, line.length() - 1).length() > 40 ? line.substring(0, 40) : line.substring(0, line.length() - 1));
                            break;
                        }

                    }
                }
            }

        } catch (Exception e) {
            // The fallback is a single row holding the name cut to 40 characters, which callers
            // lay out in a 40-high header.
            siteInfoList.clear();
            siteInfoList.add(siteName.length()>40? siteName.substring(0,40):siteName);
        }
        return siteInfoList.toArray(new String[siteInfoList.size()]);
    }

    /**
     * Splits a name of 23 or more characters into two rows for the Product column: characters 0 to
     * 22, a CRLF, then characters 23 to 44, with anything past 45 dropped. For example, a
     * 30-character name yields 23 and 7 characters and a table height of 130. The height it sets
     * is read by the next table block built.
     */
    public String getDisplayableProductName(String stringToPrint)
    {
        int productNameLength = stringToPrint.length();
        // A one-row name takes the one-row height, whatever an earlier receipt needed.
        trxReceiptTableLength = 80;
        if (productNameLength >= 23)
        {
            stringToPrint = stringToPrint.substring(0, 23) + "\r\n" + stringToPrint.substring(23, productNameLength <= 45 ? productNameLength : 45);
            // A wrapped name needs a taller table block.
            trxReceiptTableLength = 130;
        }
        return stringToPrint;
    }
    /**
     * Wraps a price of 8 or more characters after the 8th, keeping at most 16 in total. For
     * example, "1234567.89" (10 characters) becomes "1234567." and "89".
     */
    public String getDisplayablePrice(String stringToPrint)
    {
        int priceLength = stringToPrint.length();
        if (priceLength >= 8)
            stringToPrint = stringToPrint.substring(0, 8) + "\r\n" + stringToPrint.substring(8, priceLength <= 16 ? priceLength : 16);
        return stringToPrint;
    }
    /**
     * Same rule as getDisplayablePrice, but with a 9-character first row and 18 characters in
     * total. For example, "12345678.90" becomes "12345678." and "90".
     */
    public String getDisplayableAmount(String stringToPrint)
    {
        int amountLength = stringToPrint.length();
        if (amountLength >= 9)
            stringToPrint = stringToPrint.substring(0, 9) + "\r\n" + stringToPrint.substring(9, amountLength <= 18 ? amountLength : 18);
        return stringToPrint;
    }

    /**
     * Takes no input and returns fixed literal content: the with-signature and without-signature
     * variants joined into one string, with-signature first, each bracketed by the separator
     * block.
     */
    public String getCreditCardReceiptCpclString()
    {
        String receiptHeadder = "! 0 0 0 40 1\r\nCENTER\r\n" +
                "TEXT 5 0 10 20\r\n" +
                " SAMPLE BISTRO DOWNTOWN\r\n" +
                "PRINT\r\n";

        // Two labels share one 30-high row: the first uses the block's starting justification, and
        // the second is right-aligned after RIGHT.
        String transactionDetails_line_1 = "! 0 0 0 30 1\r\n" +
                "TEXT 7 0 0 0\r\n" +
                " Terminal:1234567\r\n" +
                "RIGHT\r\n" +
                "TEXT 7 0 0 0\r\n" +
                " Merchant:1234567\r\n" +
                "PRINT\r\n";

        String transactionDetails_line_2 = "! 0 0 0 30 1\r\n" +
                "TEXT 7 0 0 0\r\n" +
                " Period:1234567\r\n" +
                "RIGHT\r\n" +
                "TEXT 7 0 0 0\r\n" +
                " Transaction:1234567\r\n" +
                "PRINT\r\n";

        String cardType = "! 0 0 0 35 1\r\n" +
                "CENTER\r\n" +
                "TEXT 5 0 0 0\r\n" +
                " Visa Debit\r\n" +
                "PRINT\r\n";
        String cardInfo = "! 0 0 0 40 1\r\n" +
                        "TEXT 5 0 0 0\r\n" +
                        " Card: XXXXXXXXXX9018\r\n" +
                        "PRINT\r\n";

        String paymentInfo = "! 0 0 0 100 1\r\n" +
                "LEFT\r\n" +
                "ML 30\r\n" +
                "TEXT 7 0 0 0\r\n"+
                " PAYMENT\r\n" +
                " Date: 22/09/2014 21:45\r\n" +
                " Auth Code: 019035\r\n"+
                "ENDML\r\n" +
                "PRINT\r\n";
        String Total = "! 0 0 0 60 1\r\n" +
                        "TEXT 5 0 0 0\r\n"+
                        " Total:\r\n" +
                        "RIGHT\r\n" +
                        "TEXT 5 0 0 0\r\n" +
                        " 50.75 EUR\r\n" +
                        "PRINT\r\n";

        String receiptFooter = "! 0 0 0 70 1\r\n" +
                "CENTER\r\n" +
                "ML 35\r\n" +
                "TEXT 5 0 0 0\r\n" +
                " THANK YOU\r\n"+
                " WWW.SAMPLEBISTRO.EXAMPLE \r\n" +
                "ENDML\r\n" +
                "PRINT\r\n";

        // Unlike the other signature blocks, the rule line is a plain TEXT at y 0, and the caption
        // and agreement sit at y 25 and 80.
        String signatureDetails =  "! 0 0 0 220 1\r\n" +
                "CENTER\r\n" +
                "TEXT 7 0 0 0\r\n" +
                "____________________________________\r\n" +
                "CENTER\r\n" +
                "ML 35\r\n" +
                "TEXT 7 0 0 25\r\n" +
                " SIGNATURE\r\n" +
                "ENDML\r\n" +
                "ML 35\r\n" +
                "TEXT 7 0 0 80\r\n" +
                " I AGREE TO PAY THE ABOVE TOTAL\r\n" +
                " AMOUNT ACCORDING TO CARD ISSUER\r\n" +
                " AGREEMENT\r\n" +
                "ENDML\r\n" +
                "PRINT\r\n";

        String creditCardStringToPrintWithSignature = line +
                receiptHeadder +
                transactionDetails_line_1 +
                transactionDetails_line_2 +
                cardType +
                cardInfo +
                paymentInfo+
                Total+
                signatureDetails+
                receiptFooter +
                line;

        String creditCardStringToPrintWithoutSignature = line +
                receiptHeadder +
                transactionDetails_line_1 +
                transactionDetails_line_2 +
                cardType +
                cardInfo +
                paymentInfo+
                Total+
                receiptFooter +
                line;

        // The two variants are concatenated rather than returned separately, so printing the
        // result prints both one after the other.
        return creditCardStringToPrintWithSignature + creditCardStringToPrintWithoutSignature;
    }
}
