/*
 * Follows a fresh game from the sound prompt (SOFT_LEFT answers no, SOFT_RIGHT yes) to the title,
 * the pet screen and the menu. It checks the sound setting and that the menu draws the backdrop's
 * green scene again.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

	@Test
	public void soundPromptNoThenTitleThenPetScreenThenMenu() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_LEFT);
		ImageCanvas title = Phone.waitFor(ImageCanvas.class);
		assertFalse(resources().soundOn);
		assertSame(Phone.get(Phone.midlet, "splashScreen"), title);
		Phone.press(Phone.FIRE);
		Phone.waitFor(PetCanvas.class);
		// the pet screen let the backdrop go: the menu loads it again behind its panel
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(PetMenuCanvas.class);
		Phone.until(() -> Phone.pixel(120, 300) == 0x66aa44, 2000, "the backdrop's scene");
	}

	@Test
	public void soundPromptYesTurnsTheSoundOn() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(ImageCanvas.class);
		assertTrue(resources().soundOn);
	}

	/**
	 * soundOn lives on the ResourceLibrary that the game holds in its appContext field.
	 */
	private static ResourceLibrary resources() {
		return (ResourceLibrary) Phone.get(Phone.midlet, "appContext");
	}
}
