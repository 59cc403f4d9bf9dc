import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

	@Test
	public void aBounceOnTheSkateboardPaysAndCheersThePetUp() throws Exception {
		Phone.start("Tom", 0, 500000, 100000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		BounceCanvas game = Phone.open(3, BounceCanvas.class);
		// the kitten drops onto the middle of the board, bounces off to the left and misses it
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.is(game, "gameOver"), 10000, "the end of the round");
		assertEquals(1, Phone.getInt(game, "bounces"));
		assertEquals(4, Phone.getInt(game, "money"));

		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		assertEquals(4, pet.money);
		assertTrue(pet.scaleHappiness(100) >= 59);
	}
}
