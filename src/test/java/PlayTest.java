import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

	@Test
	public void bouncesAndPickupsPayAndCheerThePetUp() throws Exception {
		Phone.start("Tom", 0, 500000, 100000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		int hunger = pet.scaleHunger(1000);
		BounceCanvas game = Phone.open(3, BounceCanvas.class);
		// the kitten drops onto the middle of the board and bounces off to the left
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.getInt(game, "bounces") == 1, 5000, "a bounce");

		// landing just right of the board's middle sends it up nearly straight, as just left does
		hold(game, Phone.getInt(game, "boardX") + 30, Phone.getInt(game, "boardY") - 5, 10);
		Phone.until(() -> Phone.getInt(game, "bounces") == 2, 2000, "a second bounce");
		Phone.pause(20);
		assertTrue("speed " + Phone.getInt(game, "ballVelX"), Math.abs(Phone.getInt(game, "ballVelX")) <= 1);

		// bring on the tree's pickup after 300 frames, the kitten high above, then make it food and put the kitten by it
		Phone.set(game, "frameCount", Integer.valueOf(299));
		hold(game, 60, -1000, 0);
		Phone.until(() -> Phone.is(game, "pickupVisible"), 2000, "the pickup");
		Phone.set(game, "pickupType", Integer.valueOf(0));
		hold(game, 195, 150, 0);
		Phone.until(() -> Phone.is(game, "gotPickup"), 2000, "the pickup caught");
		// then it falls past the board
		Phone.until(() -> Phone.is(game, "gameOver"), 10000, "the end of the round");
		// 4 a bounce, 10 for lasting 300 frames
		assertEquals(18, Phone.getInt(game, "money"));

		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		assertEquals(18, pet.money);
		// It started at 50 on this scale.
		assertTrue(pet.scaleHappiness(100) >= 69);
		// two bounces make it 33 hungrier, the food 40 less
		assertTrue(pet.scaleHunger(1000) + " from " + hunger, pet.scaleHunger(1000) <= hunger - 7);
	}

	/** Holds the round, puts the kitten at x, y falling at speed, and lets the round go on. */
	private static void hold(BounceCanvas game, int x, int y, int speed) {
		// With the round held, the four fields change together; the 200 ms pause lets a frame
		// already running finish first.
		Phone.set(game, "showingIntro", Boolean.TRUE);
		Phone.pause(200);
		Phone.set(game, "ballX", Integer.valueOf(x));
		Phone.set(game, "ballY", Integer.valueOf(y));
		Phone.set(game, "ballVelX", Integer.valueOf(0));
		Phone.set(game, "ballVelY", Integer.valueOf(speed));
		Phone.set(game, "showingIntro", Boolean.FALSE);
	}
}
