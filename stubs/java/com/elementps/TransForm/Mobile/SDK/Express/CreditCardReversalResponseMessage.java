// Stand-in for the Element Express SDK (no registry serves it): the type of the reply to a CreditCardReversalMessage.
package com.elementps.TransForm.Mobile.SDK.Express;

public class CreditCardReversalResponseMessage {
}
