package com.talrero.parafaithhlibrary.card;

/**
 * High-frequency NFC reader. Tags arrive through the screen's NFC intents, which pass the first 8
 * characters of the tag id to the screen's card number handler; this reader only keeps the search
 * state and the expected length.
 */
public class HFNFCCardReader extends CardReader {

	public HFNFCCardReader() {
		super(8);
	}
}
