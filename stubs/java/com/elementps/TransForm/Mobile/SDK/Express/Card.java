// Stand-in for the Element Express SDK (no registry serves it): card data of a request, and the card brand of a reply.
package com.elementps.TransForm.Mobile.SDK.Express;

public class Card {

    private String magneprintData;
    private String encryptedFormat;
    private String cardLogo;

    public void setMagneprintData(String magneprintData) {
        this.magneprintData = magneprintData;
    }

    public String getMagneprintData() {
        return magneprintData;
    }

    public void setEncryptedFormat(String encryptedFormat) {
        this.encryptedFormat = encryptedFormat;
    }

    public String getCardLogo() {
        return cardLogo;
    }

    void setCardLogo(String cardLogo) {
        this.cardLogo = cardLogo;
    }
}
