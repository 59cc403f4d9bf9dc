/*
 * Tests the pet's state and stat rules on pets built straight from saved records, bypassing the
 * screens. Each pet is saved to "simdata" with Phone.record, loaded into a new Pet and fed
 * nothing, so its state follows from its stats alone. One test moves the default time zone to ten
 * at night and restores it in a finally block. Another pushes the stats past their limits and
 * checks that they stay within bounds.
 */
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PetRulesTest {

	@BeforeClass
	public static void phone() throws Exception {
		// A running phone supplies the record store and resources that the test pets load from.
		Phone.start();
	}

	/** A pet loaded from its saved record, away for the given time, its state worked out by a feed of nothing. */
	private static Pet pet(int happiness, int hunger, int naughtiness, int strength, int health, long away) throws Exception {
		// lastSimTime is set the given number of milliseconds in the past, so the loaded pet has
		// been away that long.
		RecordStoreUtil.saveBytes(Phone.record("Tom", 0, happiness, hunger, naughtiness, strength, health, 0, System.currentTimeMillis() - away, false), "simdata");
		Pet pet = new Pet(new ResourceLibrary());
		pet.load();
		pet.feed(0);
		return pet;
	}

	@Test
	public void hungerThenWeaknessThenNaughtinessThenSadnessWin() throws Exception {
		assertEquals(Pet.STATE_HUNGRY, pet(300000, 600000, 300000, 300000, 1000000, 0).state);
		assertEquals(Pet.STATE_WEAK, pet(300000, 100000, 300000, 400000, 1000000, 0).state);
		assertEquals(Pet.STATE_NAUGHTY, pet(300000, 100000, 400000, 500000, 1000000, 0).state);
		assertEquals(Pet.STATE_SAD, pet(500000, 100000, 500000, 500000, 1000000, 0).state);
		assertEquals(Pet.STATE_HAPPY, pet(600000, 100000, 500000, 500000, 1000000, 0).state);
		// too sick to stay awake, whatever else
		assertEquals(Pet.STATE_SLEEPING, pet(300000, 600000, 300000, 300000, 190000, 0).state);
	}

	@Test
	public void thePetSleepsFromEightInTheEveningUnlessItIsNaughty() throws Exception {
		TimeZone noon = TimeZone.getDefault();
		int minutes = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) * 60;
		// The offset makes the current UTC hour read as 22 locally: at 15:xx UTC the offset is 7
		// hours. Minutes are dropped, so the local time falls between 22:00 and 22:59.
		TimeZone.setDefault(new SimpleTimeZone((22 * 60 - minutes) * 60 * 1000, "Ten at night"));
		try {
			assertEquals(Pet.STATE_SLEEPING, pet(600000, 100000, 500000, 500000, 1000000, 0).state);
			assertEquals(Pet.STATE_NAUGHTY, pet(600000, 100000, 300000, 500000, 1000000, 0).state);
		} finally {
			TimeZone.setDefault(noon);
		}
	}

	@Test
	public void theStatsStayWithinTheirBounds() throws Exception {
		Pet pet = pet(900000, 100000, 900000, 900000, 1000000, 0);
		pet.feed(100);
		assertEquals(0, pet.scaleHunger(1000));
		pet.play(500);
		assertEquals(1000, pet.scaleHappiness(1000));
		assertEquals(1000, pet.scaleNaughtiness(1000));
		assertEquals(1000, pet.scaleStrength(1000));
		pet.discipline(2000);
		assertEquals(0, pet.scaleHappiness(1000));
		assertEquals(0, pet.scaleStrength(1000));

		// a month away
		Pet neglected = pet(900000, 100000, 900000, 900000, 1000000, 30 * 24 * 60 * Phone.MINUTE);
		assertEquals(1000, neglected.scaleHunger(1000));
		assertEquals(0, neglected.scaleHappiness(1000));
		assertEquals(0, neglected.scaleStrength(1000));
		assertEquals(0, neglected.scaleNaughtiness(1000));
		assertEquals(0, neglected.scaleHealth(1000));
	}
}
