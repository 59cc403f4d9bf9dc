/**
 * Background thread that plays a PetAnimation: it loads the frames off the
 * screen's thread, hands the animation to the canvas, then advances it at
 * the animation's pace until the animation is released.
 */
public final class AnimationPlayer extends Thread
{
	private PetAnimation animation;
	private PetCanvas canvas;

	public AnimationPlayer(PetAnimation animation, PetCanvas canvas)
	{
		this.animation = animation;
		this.canvas = canvas;
	}

	public final void run()
	{
		animation.load();
		if (animation.released)
			return;

		canvas.onAnimationLoaded(animation);

		while (!animation.released)
		{
			try {
				Thread.sleep(animation.delay);
			} catch (Exception e) {}

			animation.update();
		}
	}
}
