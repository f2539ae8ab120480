package com.talrero.parafaithhlibrary.transaction;

import java.io.Serializable;

/**
 * One discount of a transaction's summary, with the character that marks its lines on a receipt.
 */
public class DiscountsSummaryDTO implements Serializable {
    private int discountId;
    private String displayChar;

    public DiscountsSummaryDTO(int discountId, String displayChar) {
        this.discountId = discountId;
        this.displayChar = displayChar;
    }

    public int getDiscountId() {
        return discountId;
    }

    public String getDisplayChar() {
        return displayChar;
    }
}
