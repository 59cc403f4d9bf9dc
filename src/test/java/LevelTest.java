import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LevelTest {

	@Test
	public void aFishJustPickedUpBelowTheKittenIsNoFloorToFallThrough() throws Exception {
		Phone.startHappyPet(0);
		Level level = new Level();
		level.game = (Game) Phone.get(Phone.midlet, "gameScreen");
		level.loadLevel("/platform/level0.dat");
		// the first fish lies at column 3 on the ground; the kitten is a row above it
		level.setPlayerPosition(3 * level.tileWidth, 2 * level.tileHeight, true);
		assertFalse(level.isFalling());
		// The fish's cell below the kitten now holds -5, and the kitten must still stand.
		level.thingGrid[18][3] = -5;
		assertFalse(level.isFalling());
		// 4 pixels below the tile line the kitten does fall, so the checks above do not pass for
		// every position.
		level.setPlayerPosition(3 * level.tileWidth, 2 * level.tileHeight + 4, true);
		assertTrue(level.isFalling());
	}

	@Test
	public void aListOfOneNumberIsRead() throws Exception {
		// as a thing's dangerous frames, or a row one tile wide
		Method parse = Level.class.getDeclaredMethod("parseIntList", String.class);
		// parseIntList is private and static, hence the reflection and the null target.
		parse.setAccessible(true);
		assertArrayEquals(new int[] {3}, (int[]) parse.invoke(null, "3"));
		assertArrayEquals(new int[] {2, 3}, (int[]) parse.invoke(null, "2,3"));
	}
}
