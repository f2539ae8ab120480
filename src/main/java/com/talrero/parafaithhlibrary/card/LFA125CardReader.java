package com.talrero.parafaithhlibrary.card;

import android.app.Activity;

/**
 * Low-frequency A125 reader built into the handheld; it reads the card device while the search
 * runs and reports on the given activity's UI thread.
 */
public class LFA125CardReader extends CardReader {

	Activity activity;

	public LFA125CardReader(Activity activity) {
		super(10);
		this.activity = activity;
	}

	@Override
	public void startCardSearch() throws InvalidCardReaderRequestException {
		super.startCardSearch();
		pollCardDevice();
	}

	@Override
	void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}
}
