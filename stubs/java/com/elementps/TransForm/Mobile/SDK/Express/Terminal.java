// Stand-in for the Element Express SDK (no registry serves it): the terminal a request comes from.
package com.elementps.TransForm.Mobile.SDK.Express;

public class Terminal {

    public enum CardPresentCode { Present }
    public enum CardHolderPresentCode { Present }
    public enum CVVPresenceCode { Default }
    public enum CapabilityCode { MagstripeReader }
    public enum EnvironmentCode { LocalAttended }
    public enum Type { PointOfSale }
    public enum MotoECICode { NotUsed }
    public enum CardInputCode { MagstripeRead }

    private String terminalID;
    private String terminalSerialNumber;
    private CardPresentCode cardPresentCode;
    private CardHolderPresentCode cardholderPresentCode;
    private CVVPresenceCode cvvPresenceCode;
    private CapabilityCode terminalCapabilityCode;
    private EnvironmentCode terminalEnvironmentCode;
    private Type terminalType;
    private MotoECICode motoECICode;
    private CardInputCode cardInputCode;

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public void setCardPresentCode(CardPresentCode cardPresentCode) {
        this.cardPresentCode = cardPresentCode;
    }

    public void setCardholderPresentCode(CardHolderPresentCode cardholderPresentCode) {
        this.cardholderPresentCode = cardholderPresentCode;
    }

    public void setCVVPresenceCode(CVVPresenceCode cvvPresenceCode) {
        this.cvvPresenceCode = cvvPresenceCode;
    }

    public void setTerminalCapabilityCode(CapabilityCode terminalCapabilityCode) {
        this.terminalCapabilityCode = terminalCapabilityCode;
    }

    public void setTerminalEnvironmentCode(EnvironmentCode terminalEnvironmentCode) {
        this.terminalEnvironmentCode = terminalEnvironmentCode;
    }

    public void setTerminalType(Type terminalType) {
        this.terminalType = terminalType;
    }

    public void setMotoECICode(MotoECICode motoECICode) {
        this.motoECICode = motoECICode;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    public void setCardInputCode(CardInputCode cardInputCode) {
        this.cardInputCode = cardInputCode;
    }
}
