/*
 * Resets the game from Help and opens the pet screen, then waits for the egg to hatch. It then
 * picks Girl and spells "Amy" by pressing keypad keys repeatedly. Finally it checks the pet's
 * name, a gender of 1, and that selection is switched off again.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HatchTest {

	@Test
	public void aResetEggHatchesAndIsNamedWithTheKeypad() throws Exception {
		Phone.start();
		// Help, Reset (one up from the first topic), Yes, OK, back to the menu, Show Pet
		Phone.open(8, PetHelpCanvas.class);
		Phone.press(Phone.UP, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		Phone.press(Phone.SOFT_LEFT);
		PetCanvas screen = Phone.waitFor(PetCanvas.class);

		Pet pet = Phone.pet();
		assertFalse(pet.isHatched());
		// The egg hatches within 20 seconds, so the 45-second wait for the panel below leaves
		// plenty of room.
		assertTrue(pet.getSecondsUntilHatch() <= 20);
		Phone.until(() -> Phone.is(screen, "showingPet"), 5000, "the egg");
		assertEquals(Pet.STATE_EGG, Phone.getInt(screen, "animationState"));
		Phone.until(() -> Phone.pixel(120, 10) == 0xfff2cc, 2000, "the panel of 'Kitty will wake in 1 minute'");

		// selectionEnabled turns true only once the hatched pet is ready for its gender and name.
		Phone.until(() -> Phone.is(screen, "selectionEnabled"), 45000, "the new pet panel");
		// Girl, then "Amy": 2 four times, 6 once, 9 three times, blanks over "ty"
		Phone.press(Phone.RIGHT, Phone.DOWN);
		Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Phone.RIGHT);
		Phone.press(Canvas.KEY_NUM6, Phone.RIGHT);
		Phone.press(Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Phone.RIGHT);
		Phone.press(Canvas.KEY_NUM0, Canvas.KEY_NUM0, Phone.RIGHT, Canvas.KEY_NUM0, Canvas.KEY_NUM0);
		Phone.press(Phone.DOWN, Phone.FIRE);

		assertEquals("Amy", pet.name);
		assertEquals(1, pet.gender);
		assertFalse(Phone.is(screen, "selectionEnabled"));
	}
}
