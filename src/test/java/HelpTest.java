/*
 * Drives the Help screen in three tests: opening a topic and scrolling its text one step per key,
 * resetting to an egg with no money, items or gender, and hibernating. Hibernating must save the
 * pet with its paused flag set before the game quits.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTest {

	@Test
	public void aTopicsTextScrolls() throws Exception {
		Phone.startHappyPet(0);
		PetHelpCanvas help = Phone.open(8, PetHelpCanvas.class);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.is(help, "inDetail"));
		Phone.until(() -> Phone.is(help, "moreText"), 2000, "more text below");
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, Phone.getInt(help, "textScroll"));
		Phone.press(Phone.UP);
		assertEquals(1, Phone.getInt(help, "textScroll"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Phone.is(help, "inDetail"));
	}

	@Test
	public void resetGivesANewEggWithNoItemsOrMoney() throws Exception {
		Phone.startHappyPet(300, 1, 1);
		Pet pet = Phone.pet();
		Phone.open(8, PetHelpCanvas.class);
		// Reset, Yes
		Phone.press(Phone.UP, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(0, pet.money);
		assertEquals(0, pet.countOwnedItemTypes());
		assertEquals(-1, pet.gender);
		assertFalse(pet.isHatched());
		assertEquals(Pet.STATE_EGG, pet.state);
	}

	@Test
	public void hibernateSavesThePausedPetAndQuits() throws Exception {
		MobilePet game = Phone.startHappyPet(0);
		PetHelpCanvas help = Phone.open(8, PetHelpCanvas.class);
		// Hibernate; the menu behind the prompt stays put
		Phone.press(Phone.UP, Phone.UP, Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		assertEquals(9, Phone.getInt(help, "selectedIndex"));
		// Yes, Exit
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		Phone.waitFor(SplashCanvas.class);
		// The record is read only after the MIDlet has changed, once the save has been made.
		Phone.until(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != game, 8000, "the game to quit");
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.loadBytes("simdata")));
		assertEquals("Tom", saved.readUTF());
		// Skips the fields in the order Phone.record writes them, eight ints then three longs,
		// which lands on the paused flag.
		saved.skipBytes(8 * 4 + 3 * 8);
		assertTrue("paused", saved.readBoolean());
	}
}
