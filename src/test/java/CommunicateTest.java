/*
 * Drives the texting screen on the phone harness. A short number is refused without writing the
 * outbox, a full one sends the pet's message, and the number is still there after a restart.
 */
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommunicateTest {

	@Test
	public void thePetTextsAFullNumberAndTheNumberIsKept() throws Exception {
		// The outbox path comes from the kitty.outbox property; deleting it first shows whether
		// anything was sent.
		File outbox = new File(System.getProperty("kitty.outbox"));
		outbox.delete();
		Phone.startHappyPet(0);
		PetCommunicateCanvas screen = Phone.open(7, PetCommunicateCanvas.class);

		// 07 is there already; 123 is too short
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Phone.SOFT_RIGHT);
		assertTrue(Phone.is(screen, "invalidNumber"));
		assertTrue(!outbox.exists());
		Phone.press(Phone.SOFT_RIGHT);

		Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Phone.SOFT_RIGHT);
		Phone.until(() -> Phone.is(screen, "messageSent"), 5000, "Message sent.");
		assertEquals(2, ((SmsSender) Phone.get(screen, "sender")).status);
		assertEquals("07123456789 My fur is a bit dirty, how about buying me some shampoo to make me look special?\n",
				new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(PetMenuCanvas.class);

		Phone.restart();
		PetCommunicateCanvas again = Phone.open(7, PetCommunicateCanvas.class);
		// The eleven digits 07123456789 come back, followed by -1 in the last slot.
		assertArrayEquals(new int[] {0, 7, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1}, (int[]) Phone.get(again, "digits"));
	}
}
