/*
 * Checks the Pet Info screen two ways. Its four gauge bars are measured from the emulator's screen
 * pixels and compared with the pet's stats. Its suitcase is used to consume a vegetable pie, which
 * must leave one pie and cut hunger by 40 out of 100.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InfoTest {

	/**
	 * The pie's shop item index; it sizes the item array passed to Phone.start and is the key for
	 * reading the count back.
	 */
	private static final int VEGETABLE_PIE = 4;

	@Test
	public void theGaugesFollowThePetsStats() throws Exception {
		Phone.start("Tom", 0, 510000, 100000, 760000, 260000, 1000000, 123, System.currentTimeMillis());
		PetInfoCanvas info = Phone.open(0, PetInfoCanvas.class);
		// happiness, strength, training and health, out of 80 pixels
		Phone.until(() -> gauges().toString().equals("[40, 20, 60, 80]"), 2000, "the gauges, not " + gauges());
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.is(info, "inDetail"));
	}

	@Test
	public void theSuitcaseUsesAConsumable() throws Exception {
		int[] items = new int[VEGETABLE_PIE + 1];
		items[VEGETABLE_PIE] = 2;
		Phone.start("Tom", 0, 900000, 700000, 900000, 900000, 1000000, 0, System.currentTimeMillis(), items);
		Pet pet = Phone.pet();
		int hunger = pet.scaleHunger(100);
		PetInfoCanvas info = Phone.open(0, PetInfoCanvas.class);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until(() -> Phone.get(info, "selectedItem") != null, 2000, "the suitcase");
		// Use, Yes, OK
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(1, pet.getItemCount(VEGETABLE_PIE));
		assertEquals(hunger - 40, pet.scaleHunger(100));
	}

	/** The lengths of the gauge bars on the screen, from the top. */
	private static List<Integer> gauges() {
		int[] screen = Phone.pixels();
		List<Integer> lengths = new ArrayList<Integer>();
		// Starts at row 1 because the row above is read. A row counts only if it has bar-coloured
		// pixels and the pixel at x 88 above it is 0x3c3c3c, which keeps one row per bar.
		for (int y = 1; y < 320; y++) {
			int length = 0;
			for (int x = 0; x < 240; x++) {
				int colour = screen[y * 240 + x] & 0xffffff;
				if (colour == 0x66aa44 || colour == 0x286e1e) {
					length++;
				}
			}
			if (length > 0 && (screen[(y - 1) * 240 + 88] & 0xffffff) == 0x3c3c3c) {
				lengths.add(length);
			}
		}
		return lengths;
	}
}
