package carddevice;

import java.util.LinkedList;

/**
 * Stand-in for the handheld's card reader hardware (the LF wedge, LF ESW, LF A125 and HF I2C
 * readers poll it). Card numbers presented to it wait in order until the reader that has the
 * device open reads them; there is one device, so opening it takes it from any earlier reader.
 * A test presents a card with present(); a run can present one at start with
 * -Dcarddevice.card=NUMBER.
 */
public class CardDevice {

	private static Object owner;
	private static final LinkedList<String> presentedCards = new LinkedList<String>();

	static {
		String startCard = System.getProperty("carddevice.card");
		if (startCard != null) {
			presentedCards.add(startCard);
		}
	}

	public static synchronized void open(Object reader) {
		owner = reader;
	}

	public static synchronized void present(String cardNumber) {
		presentedCards.add(cardNumber);
	}

	/** The next card presented, or null when none waits or the reader does not own the device. */
	public static synchronized String read(Object reader) {
		if (owner != reader || presentedCards.isEmpty()) {
			return null;
		}
		return presentedCards.removeFirst();
	}
}
