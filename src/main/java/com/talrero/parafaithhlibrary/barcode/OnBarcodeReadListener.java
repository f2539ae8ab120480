/*
 * Callback that receives either the barcode read or a failure message.
 */
package com.talrero.parafaithhlibrary.barcode;

public interface OnBarcodeReadListener {

    void onBarcodeRead(String barcode);

    void onBarcodeReadFailed(String failureMessage);
}
