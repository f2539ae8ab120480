package com.talrero.parafaithhlibrary.card;

/**
 * Low-frequency ESW reader; it reads the card device while the search runs.
 */
public class LFESWCardReader extends CardReader {

	public LFESWCardReader() {
		super(10);
	}

	@Override
	public void startCardSearch() throws InvalidCardReaderRequestException {
		super.startCardSearch();
		pollCardDevice();
	}
}
