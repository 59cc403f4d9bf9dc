import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animation of one state of the pet. The frames are the images 0.png,
 * 1.png, ... of the state's folder (for example /happy); anim.txt beside
 * them sets, as key = value lines:
 * <pre>
 * frames   the number of frames
 * delay    milliseconds per frame
 * align    horizontal and vertical alignment: left, center or right, then top, center or bottom
 * overlay  an image drawn behind the pet (optional)
 * speech   the text of the speech bubble (optional)
 * </pre>
 */
public final class PetAnimation
{
	/**
	 * The text of the speech bubble, empty for none.
	 */
	public String speechText = "";

	/**
	 * Milliseconds between frames, read by the AnimationPlayer.
	 */
	int delay = 250;

	/**
	 * <code>true</code> once the animation is released.
	 */
	boolean released = false;

	private ResourceLibrary loader;
	private String path;
	private Image[] frames = null;
	private Image overlay = null;
	private int frame = 0;
	private boolean playing = false;
	private int hAlign = Graphics.HCENTER;
	private int vAlign = Graphics.BOTTOM;

	public PetAnimation(ResourceLibrary loader, String path)
	{
		this.loader = loader;
		this.path = path;
	}

	/**
	 * Reads anim.txt and loads the frames. Called by the AnimationPlayer, off
	 * the screen's thread.
	 */
	final void load()
	{
		// Without a frames line the animation has a single frame, 0.png.
		int frameCount = 1;
		String[] lines = loader.readTextLines(path + "/anim.txt");
		for (int i = 0; i < lines.length; i++)
		{
			int equalPos = lines[i].indexOf('=');
			// Comment lines and lines without '=' are skipped.
			if (lines[i].startsWith("#") || equalPos < 0)
				continue;
			String key = lines[i].substring(0, equalPos).trim();
			String value = lines[i].substring(equalPos + 1).trim();
			if (key.equals("frames"))
				frameCount = Integer.parseInt(value);
			else if (key.equals("delay"))
				delay = Integer.parseInt(value);
			else if (key.equals("align"))
			{
				// The first word is matched with startsWith and the last with endsWith, so "right
				// top" gives RIGHT and TOP; anything else centres.
				hAlign = value.startsWith("left") ? Graphics.LEFT : value.startsWith("right") ? Graphics.RIGHT : Graphics.HCENTER;
				vAlign = value.endsWith("top") ? Graphics.TOP : value.endsWith("bottom") ? Graphics.BOTTOM : Graphics.VCENTER;
			}
			else if (key.equals("overlay"))
				overlay = ResourceLibrary.loadImage(path + "/" + value);
			else if (key.equals("speech"))
				speechText = value;
		}

		// Filled in a local array and published in one assignment, so another thread never sees a
		// half-loaded set.
		Image[] images = new Image[frameCount];
		for (int i = 0; i < frameCount; i++)
			images[i] = ResourceLibrary.loadImage(path + "/" + i + ".png");
		frames = images;
		if (released)
			release(); // released while loading: let the frames go
	}

	public final void release()
	{
		released = true;
		playing = false;
		frames = null;
		overlay = null;
	}

	public final void play()
	{
		frame = 0;
		playing = true;
	}

	/**
	 * Advance to the next frame while playing.
	 */
	public final void update()
	{
		// Read once into a local because release can null frames from another thread between the
		// check and the use.
		Image[] images = frames;
		if (playing && images != null)
			frame = (frame + 1) % images.length;
	}

	public final Image currentFrame()
	{
		Image[] images = frames;
		if (images == null)
			return null;
		// The modulo keeps frame in range even if the frame count differs from the one frame was
		// counted against.
		return images[frame % images.length];
	}

	public final boolean hasOverlay()
	{
		return overlay != null;
	}

	public final Image overlayFrame()
	{
		return overlay;
	}

	public final int horizontalAlign()
	{
		return hAlign;
	}

	public final int verticalAlign()
	{
		return vAlign;
	}
}
