package com.talrero.parafaithhlibrary.transaction;

import java.io.Serializable;

/**
 * A discount applied to a transaction line, known by its discount id.
 */
public class TransactionDiscountsDTO implements Serializable {
    private int discountId;

    public TransactionDiscountsDTO(int discountId) {
        this.discountId = discountId;
    }

    public int getDiscountId() {
        return discountId;
    }
}
