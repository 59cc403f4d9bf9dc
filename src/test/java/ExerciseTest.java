import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExerciseTest {

	@Test
	public void hurdlesAndTunnelsCostPenaltiesThatSetTheWorkoutAndMoney() throws Exception {
		Phone.start("Tom", 0, 900000, 100000, 900000, 500000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		StrengthGameCanvas game = Phone.open(4, StrengthGameCanvas.class);
		Phone.press(Phone.FIRE);
		// the kitten neither jumps nor ducks: the first obstacle hits it
		Phone.until(() -> Phone.getInt(game, "penalties") == 1, 10000, "a penalty");
		// run the rest of the way home
		Phone.until(() -> {
			// Forcing the distance finishes the run at once.
			Phone.set(game, "distance", Integer.valueOf(99999));
			return Phone.getInt(game, "state") == 2;
		}, 2000, "the results");
		// Lets the results settle before they are read.
		Phone.pause(300);
		assertEquals(1, Phone.getInt(game, "penalties"));
		// The money that one penalty leaves.
		assertEquals(430, Phone.getInt(game, "money"));

		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		assertEquals(430, pet.money);
		// "Very Good!" is a workout of 80
		assertTrue(pet.scaleStrength(100) >= 57);
	}
}
