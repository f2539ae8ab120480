package com.elementps.TransForm.Mobile.SDK.Express;

/**
 * Stand-in for the Element Express mobile SDK (not served by any registry): the type of the reply
 * to a CreditCardSaleMessage (ExpressCompletedEvent.getType()).
 */
public class CreditCardSaleResponseMessage {
}
