/*
 * Opens Exit on a fresh game's menu and confirms it, checking that the record store "simdata"
 * exists only after the game has quit.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest {

	@Test
	public void exitShowsTheExitScreenThenSavesAndQuits() throws Exception {
		MobilePet game = Phone.start();
		Phone.open(9, SplashCanvas.class);
		assertFalse(RecordStoreUtil.hasRecordStore("simdata"));
		Phone.press(Phone.FIRE);
		// MIDletBridge reports another current MIDlet once the game leaves, so the change marks
		// the quit.
		Phone.until(() -> MIDletBridge.getCurrentMIDlet() != game, 5000, "the game to quit");
		assertTrue(RecordStoreUtil.hasRecordStore("simdata"));
	}
}
