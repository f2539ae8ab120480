package com.talrero.parafaithhlibrary.card;

/**
 * High-frequency reader/writer on the I2C bus; it reads the card device while the search runs.
 */
public class HFI2CCardReaderWriter extends CardReader {

	public HFI2CCardReaderWriter() {
		super(8);
	}

	@Override
	public void startCardSearch() throws InvalidCardReaderRequestException {
		super.startCardSearch();
		pollCardDevice();
	}
}
