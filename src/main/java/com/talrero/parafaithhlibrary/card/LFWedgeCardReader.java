package com.talrero.parafaithhlibrary.card;

/**
 * Low-frequency keyboard-wedge reader; it reads the card device while the search runs.
 */
public class LFWedgeCardReader extends CardReader {

	public LFWedgeCardReader() {
		super(10);
	}

	@Override
	public void startCardSearch() throws InvalidCardReaderRequestException {
		super.startCardSearch();
		pollCardDevice();
	}
}
