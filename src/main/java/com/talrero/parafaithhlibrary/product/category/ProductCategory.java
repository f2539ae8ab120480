package com.talrero.parafaithhlibrary.product.category;

import java.io.Serializable;

/**
 * The category a product is shown under. The library only passes it along with the product.
 */
public class ProductCategory implements Serializable {
}
