/*
 * Checks how a pet's stats move with time: each test starts a pet through Phone from a saved state
 * and save time, then reads its hunger or happiness scaled to a range, or its age text.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeTest {

	@Test
	public void aPetAwayForAnHourComesBackWithItsStatsMovedOn() throws Exception {
		Phone.start("Tom", 0, 900000, 300000, 900000, 900000, 1000000, 0, System.currentTimeMillis() - 60 * Phone.MINUTE);
		// an hour of day is 180 ticks of 20 seconds: hunger up 154 a tick, happiness down 115
		assertEquals(327, Phone.pet().scaleHunger(1000));
		assertEquals(879, Phone.pet().scaleHappiness(1000));
	}

	@Test
	public void aPetWhoseClockWentBackwardsIsNotMovedOnAndItsAgeStartsAgain() throws Exception {
		// saved a minute ahead of now, hatched 59 minutes ago
		Phone.start("Tom", 0, 900000, 300000, 900000, 900000, 1000000, 0, System.currentTimeMillis() + Phone.MINUTE);
		// 300 is the saved hunger of 300000 out of 1000000 scaled to 1000, so no ticks were
		// applied.
		assertEquals(300, Phone.pet().scaleHunger(1000));
		assertEquals("0d 0h 0m", Phone.pet().getAgeText());
	}

	@Test
	public void aHibernatedPetIsNotMovedOn() throws Exception {
		// The save is an hour old as in the first test, but the record's final true keeps the
		// hunger at its saved 300.
		Phone.start(Phone.record("Tom", 0, 900000, 300000, 900000, 900000, 1000000, 0, System.currentTimeMillis() - 60 * Phone.MINUTE, true));
		assertEquals(300, Phone.pet().scaleHunger(1000));
	}

	@Test
	public void theStatsChangeEveryTwentySecondsWhileItRuns() throws Exception {
		Phone.start("Tom", 0, 900000, 300000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		Pet pet = Phone.pet();
		Phone.pause(500);
		int hunger = pet.scaleHunger(10000);
		// This waits up to 25 seconds, longer than one 20-second tick. It scales to 10000 because
		// one tick's 154 adds about 1.5 there, but only 0.15 at 1000.
		Phone.until(() -> pet.scaleHunger(10000) > hunger, 25000, "the next tick");
	}
}
