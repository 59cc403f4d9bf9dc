import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlatformTest {

	/**
	 * JUnit makes a new instance for each test, so play() sets these afresh each time.
	 */
	private Level level;
	private Game game;

	@Test
	public void theFishOpenTheExitAndTheRunPaysOut() throws Exception {
		play();
		// along the upper floor to the third fish and the exit, ducking under the bird
		Phone.hold(Phone.RIGHT);
		// Within 48 pixels of the bird the kitten stops and ducks until the bird has passed, then
		// runs on.
		while (!Phone.is(game, "over")) {
			if (birdIsNear()) {
				Phone.release(Phone.RIGHT);
				Phone.hold(Phone.DOWN);
				Phone.until(() -> !birdIsNear(), 10000, "the bird to pass");
				Phone.release(Phone.DOWN);
				Phone.hold(Phone.RIGHT);
			}
			Phone.pause(5);
		}
		Phone.release(Phone.RIGHT);
		assertTrue(Phone.is(game, "completed"));
		assertEquals(3, Phone.getInt(game, "requiredCollected"));
		int money = Phone.getInt(game, "money");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		assertEquals(money, Phone.pet().money);
	}

	@Test
	public void theBirdCatchesAKittenThatRunsIntoIt() throws Exception {
		play();
		Phone.hold(Phone.RIGHT);
		Phone.until(() -> Phone.is(game, "over"), 20000, "the bird");
		Phone.release(Phone.RIGHT);
		assertFalse(Phone.is(game, "completed"));
		assertEquals(128, level.playerState);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		// the third fish is caught before the bird: losing pays 10 for each
		assertEquals(30, Phone.pet().money);
	}

	/** From the start, the first fish, up the ladder, the second fish on the conveyor, then up the step. */
	private void play() throws Exception {
		Phone.startHappyPet(0);
		game = Phone.open(1, Game.class);
		level = (Level) Phone.get(Phone.midlet, "level");
		walkTo(4);
		Phone.hold(Phone.UP);
		Phone.until(() -> level.playerY == 96, 5000, "the top of the ladder");
		Phone.release(Phone.UP);
		walkTo(9);
		assertEquals(2, Phone.getInt(game, "requiredCollected"));
		// wait for the bird to fly away from the step, then jump onto it
		Phone.until(() -> birdX() > 200 && level.enemies[0].speed > 0, 20000, "the bird to fly off");
		Phone.hold(Phone.RIGHT);
		// UP pressed with RIGHT held makes the jump onto the step.
		Phone.press(Phone.UP);
		Phone.until(() -> level.playerY == 112 && level.centerColumn >= 10, 3000, "the step");
		Phone.release(Phone.RIGHT);
	}

	private void walkTo(int column) {
		// The direction is chosen once; overshooting the column leaves the wait to time out.
		int key = level.centerColumn < column ? Phone.RIGHT : Phone.LEFT;
		Phone.hold(key);
		Phone.until(() -> level.centerColumn == column, 5000, "column " + column);
		Phone.release(key);
	}

	/** The bird flies over the upper floor: it is the first enemy of the level. */
	private int birdX() {
		// Pixel x is the column's left edge plus the offset within it.
		return level.enemies[0].column * level.tileWidth + level.enemies[0].offsetX;
	}

	private boolean birdIsNear() {
		return Math.abs(birdX() - level.playerX) < 48;
	}
}
