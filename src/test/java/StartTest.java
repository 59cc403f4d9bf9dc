import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

	@Test
	public void soundPromptNoThenTitleThenPetScreen() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_LEFT);
		ImageCanvas title = Phone.waitFor(ImageCanvas.class);
		assertFalse(resources().soundOn);
		assertSame(Phone.get(Phone.midlet, "splashScreen"), title);
		Phone.press(Phone.FIRE);
		Phone.waitFor(PetCanvas.class);
	}

	@Test
	public void soundPromptYesTurnsTheSoundOn() throws Exception {
		Phone.start();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(ImageCanvas.class);
		assertTrue(resources().soundOn);
	}

	private static ResourceLibrary resources() {
		return (ResourceLibrary) Phone.get(Phone.midlet, "appContext");
	}
}
