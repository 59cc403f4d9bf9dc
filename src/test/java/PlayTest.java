import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

	@Test
	public void bouncesAndPickupsPayAndCheerThePetUp() throws Exception {
		Phone.start("Tom", 0, 500000, 100000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		BounceCanvas game = Phone.open(3, BounceCanvas.class);
		// the kitten drops onto the middle of the board and bounces off to the left
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.getInt(game, "bounces") == 1, 5000, "a bounce");

		// hold the round, bring on the tree's pickup after 300 frames and put the kitten by it
		Phone.set(game, "showingIntro", Boolean.TRUE);
		Phone.pause(200);
		Phone.set(game, "frameCount", Integer.valueOf(299));
		Phone.set(game, "ballX", Integer.valueOf(195));
		Phone.set(game, "ballY", Integer.valueOf(150));
		Phone.set(game, "ballVelX", Integer.valueOf(0));
		Phone.set(game, "ballVelY", Integer.valueOf(0));
		Phone.set(game, "showingIntro", Boolean.FALSE);
		Phone.until(() -> Phone.is(game, "gotPickup"), 2000, "the pickup");
		// then it falls past the board
		Phone.until(() -> Phone.is(game, "gameOver"), 10000, "the end of the round");
		int bonus = Phone.getInt(game, "pickupType") == 1 ? 30 : 0;
		// 4 a bounce, 10 for lasting 300 frames, 30 for a pickup of money
		assertEquals(14 + bonus, Phone.getInt(game, "money"));

		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		assertEquals(14 + bonus, pet.money);
		assertTrue(pet.scaleHappiness(100) >= 59);
	}
}
