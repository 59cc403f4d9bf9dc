/*
 * Tries menu items on five pets that may not do them: an unhatched egg, an unnamed pet, a naughty
 * one, a weak one and a hungry one. Each refusal must leave the menu up with a message naming the
 * reason, which FIRE then dismisses.
 */
import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {

	@Test
	public void theMenuRefusesWhatThePetCannotDo() throws Exception {
		Phone.start();
		// Help, back to the menu, then down past Exit to Feed
		Phone.open(8, PetHelpCanvas.class);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(PetMenuCanvas.class);
		refused(2, "wait for your pet to wake up");
		// An empty name with gender -1 gives a hatched pet that has no name yet.
		Phone.start("", -1, 900000, 100000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		refused(3, "name your pet");
		Phone.start("Tom", 0, 900000, 100000, 300000, 900000, 1000000, 0, System.currentTimeMillis());
		refused(2, "naughty");
		Phone.start("Tom", 0, 900000, 100000, 900000, 300000, 1000000, 0, System.currentTimeMillis());
		refused(3, "too weak to play");
		Phone.start("Tom", 0, 900000, 700000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		refused(4, "can't exercise on an empty tummy");
	}

	private static void refused(int item, String message) {
		PetMenuCanvas menu = Phone.open(item, PetMenuCanvas.class);
		// The pause gives the menu time to switch screens if it were going to, so assertSame
		// proves that it stayed.
		Phone.pause(300);
		assertSame(menu, Phone.screen());
		assertTrue(Phone.is(menu, "showMessage"));
		assertTrue((String) Phone.get(menu, "message"), ((String) Phone.get(menu, "message")).indexOf(message) >= 0);
		Phone.press(Phone.FIRE);
		assertTrue(!Phone.is(menu, "showMessage"));
	}
}
