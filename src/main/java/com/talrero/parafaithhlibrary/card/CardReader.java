package com.talrero.parafaithhlibrary.card;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

import carddevice.CardDevice;

/**
 * Base of the card readers. A screen hands in the methods that receive each card number read and
 * the search progress; both are called on the UI thread, and only while the search is running.
 */
public abstract class CardReader {

	Method cardNumberRetrievedMethod;
	Object cardNumberRetrievedTarget;
	Method cardNumberReadProgressMethod;
	Object cardNumberReadProgressTarget;
	boolean cardSearchActive = false;
	int cardNumberLength;
	Thread pollingThread;

	public static class InvalidCardReaderRequestException extends Exception {
		private static final long serialVersionUID = 1L;
		public InvalidCardReaderRequestException(String message) {
			super(message);
		}
	}

	CardReader(int cardNumberLength) {
		this.cardNumberLength = cardNumberLength;
	}

	public void setCardNumberRetrievedMethod(Method method, Object target) {
		this.cardNumberRetrievedMethod = method;
		this.cardNumberRetrievedTarget = target;
	}

	public void setCardNumberReadProgressMethod(Method method, Object target) {
		this.cardNumberReadProgressMethod = method;
		this.cardNumberReadProgressTarget = target;
	}

	/**
	 * Starting a search that is already running leaves it running.
	 */
	public void startCardSearch() throws InvalidCardReaderRequestException {
		if (cardNumberRetrievedMethod == null) {
			throw new InvalidCardReaderRequestException("No card number handler set");
		}
		synchronized (this) {
			cardSearchActive = true;
		}
		reportProgress("Card search started");
	}

	public synchronized void stopCardSearch() throws InvalidCardReaderRequestException {
		cardSearchActive = false;
	}

	public boolean getCardReaderStatus() {
		return cardSearchActive;
	}

	public int getCardNumberLength() {
		return cardNumberLength;
	}

	/**
	 * For the readers wired to the card device: reads it every 100 ms while the search runs. At
	 * most one polling thread runs per reader; opening the device takes it from any other reader.
	 */
	synchronized void pollCardDevice() {
		CardDevice.open(this);
		if (pollingThread != null) {
			return;
		}
		pollingThread = new Thread() {
			public void run() {
				while (true) {
					synchronized (CardReader.this) {
						if (!cardSearchActive) {
							pollingThread = null;
							return;
						}
					}
					String cardNumber = CardDevice.read(CardReader.this);
					if (cardNumber != null) {
						deliverCardNumber(cardNumber);
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		pollingThread.setDaemon(true);
		pollingThread.start();
	}

	void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Hands a card number read to the screen on the UI thread, unless the search was stopped
	 * meanwhile.
	 */
	void deliverCardNumber(final String cardNumber) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (cardSearchActive) {
					invoke(cardNumberRetrievedMethod, cardNumberRetrievedTarget, cardNumber);
				}
			}
		});
	}

	void reportProgress(final String progress) {
		if (cardNumberReadProgressMethod != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					invoke(cardNumberReadProgressMethod, cardNumberReadProgressTarget, progress);
				}
			});
		}
	}

	private static void invoke(Method method, Object target, String value) {
		try {
			method.invoke(target, value);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
