/*
 * Opens the pet screen for a hungry pet and waits for the hungry animation, its speech, its bubble
 * colour and a change of frame. It then feeds the pet fully and waits for the happy animation.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PetScreenTest {

	@Test
	public void thePetScreenPlaysTheAnimationAndSpeechOfTheState() throws Exception {
		Phone.start("Tom", 0, 900000, 700000, 900000, 900000, 1000000, 0, System.currentTimeMillis());
		PetCanvas screen = Phone.toPetScreen();
		assertEquals(Pet.STATE_HUNGRY, Phone.pet().state);
		PetAnimation hungry = showing(screen, Pet.STATE_HUNGRY);
		assertEquals("I'm hungry!", hungry.speechText);
		Phone.until(() -> Phone.pixel(10, 10) == 0xc8e6ff, 2000, "the speech bubble");
		Image first = hungry.currentFrame();
		Phone.until(() -> hungry.currentFrame() != first, 2000, "the next frame");

		Phone.pet().feed(100);
		assertEquals("I'm happy!", showing(screen, Pet.STATE_HAPPY).speechText);
	}

	/**
	 * Polls for up to five seconds until both the state and showingPet match, then returns the
	 * screen's current animation.
	 */
	private static PetAnimation showing(PetCanvas screen, int state) {
		Phone.until(() -> Phone.getInt(screen, "animationState") == state && Phone.is(screen, "showingPet"), 5000, "the animation of state " + state);
		return (PetAnimation) Phone.get(screen, "animation");
	}
}
