/*
 * Plays the feeding game with a hungry pet. The sight is steered over one hole, and mice are shot
 * there until one is caught. The clock is then pushed past a minute to reach the results.
 * Afterwards the pet's money must be three times the hit percentage, and its hunger must drop by
 * at least four times that percentage.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedTest {

	@Test
	public void hittingMiceFeedsThePetAndPaysThreeTimesThePercentage() throws Exception {
		Phone.start("Tom", 0, 900000, 700000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		int hunger = pet.scaleHunger(1000);
		FeedGameCanvas game = Phone.open(2, FeedGameCanvas.class);
		Phone.press(Phone.FIRE);

		// move the sight down over the hole at 95,167 40x36
		Phone.hold(Phone.DOWN);
		// sightY plus 15 must pass 175, which lies inside the hole's rows 167 to 203.
		Phone.until(() -> Phone.getInt(game, "sightY") + 15 > 175, 2000, "the sight over the hole");
		Phone.release(Phone.DOWN);
		// This is the game's own array, so the write to mice[5] below reaches the game directly.
		int[] mice = (int[]) Phone.get(game, "miceTimers");
		while (Phone.getInt(game, "miceCaught") == 0) {
			Phone.until(() -> mice[5] > 0, 10000, "a mouse in the hole");
			Phone.press(Phone.FIRE);
		}

		// a mouse comes up in the sight as the minute is up
		mice[5] = 50;
		Phone.set(game, "startTime", Long.valueOf(System.currentTimeMillis() - 61000));
		Phone.until(() -> Phone.getInt(game, "gameState") == 4, 2000, "the results");
		int caught = Phone.getInt(game, "miceCaught");
		// Integer division: for example, 2 caught from 3 shots gives 66, so 198 money is expected.
		int percent = caught * 100 / Phone.getInt(game, "shotsFired");
		// and can't be hit any more
		Phone.press(Phone.FIRE);
		assertEquals(caught, Phone.getInt(game, "miceCaught"));
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		assertEquals(percent * 3, pet.money);
		assertTrue(pet.scaleHunger(1000) <= hunger - percent * 4);
	}
}
