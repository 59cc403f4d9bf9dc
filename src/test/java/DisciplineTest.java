/*
 * Plays a whole discipline round on the phone harness with a naughty pet, one hit and four misses,
 * then checks what leaving the results pays.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DisciplineTest {

	@Test
	public void theStoppedAngleHitsOrMissesAndTheResultsTrainThePet() throws Exception {
		Phone.start("Tom", 0, 900000, 100000, 300000, 900000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		assertEquals(Pet.STATE_NAUGHTY, pet.state);
		int training = pet.scaleNaughtiness(1000);
		TrainingScreen game = Phone.open(5, TrainingScreen.class);
		// In the ready state any key starts aiming; fire is used here.
		Phone.press(Phone.FIRE);

		// the kitten hangs at 150: a throw at about 53 degrees knocks it off the line
		throwAt(game, 51, 55);
		assertEquals(1, game.hits);
		// four throws at 30 degrees or less fly over it
		for (int i = 0; i < 4; i++) {
			throwAt(game, 20, 30);
		}
		assertEquals(1, game.hits);
		Phone.until(() -> game.state == 3, 1000, "the results");

		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		// One hit pays 50 money and discipline(20).
		assertEquals(50, pet.money);
		assertTrue(pet.scaleNaughtiness(1000) >= training + 39);
	}

	private static void throwAt(TrainingScreen game, int from, int to) {
		// The angle moves in steps of 2 from 20, so a range of 51 to 55 can only match 52 or 54.
		Phone.until(() -> game.state == 1 && game.angle >= from && game.angle <= to, 5000, "the angle " + from + " to " + to);
		Phone.press(Phone.FIRE);
		Phone.until(() -> game.state != 2, 5000, "the end of the throw");
	}
}
