import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animated background behind the panels: a scene with a cloud that
 * drifts across it. Variant 0 is the sky of the title and the menus,
 * variant 1 the garden of the minigames.
 */
public final class Backdrop
{
	/**
	 * Which scene to load: 0 for the title and the menus, 1 for the minigames.
	 */
	public int variant = 0;

	private int width;
	private int height;
	private ResourceLibrary resources;

	private Image sceneImage = null;
	private Image cloudImage = null;

	/**
	 * Horizontal position of the drifting cloud.
	 */
	private int cloudX = 0;

	public Backdrop(int width, int height, ResourceLibrary resources)
	{
		this.width = width;
		this.height = height;
		this.resources = resources;
	}

	/**
	 * Load the images of the current variant.
	 */
	public final void load()
	{
		sceneImage = ResourceLibrary.loadImage("/backdrop/scene" + variant + ".png");
		cloudImage = ResourceLibrary.loadImage("/backdrop/cloud.png");
	}

	public final void release()
	{
		sceneImage = null;
		cloudImage = null;
		if (resources.gcOnTick)
			System.gc();
	}

	public final boolean isLoaded()
	{
		return sceneImage != null;
	}

	/**
	 * Cover the whole canvas with the scene and the cloud.
	 */
	public final void draw(Graphics g)
	{
		g.setColor(0x99CCFF);
		g.fillRect(0, 0, width, height);
		if (sceneImage != null)
			g.drawImage(sceneImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);
		if (cloudImage != null)
			g.drawImage(cloudImage, cloudX, 20, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * One step of the animation: the cloud drifts right and comes back in
	 * from the left.
	 */
	public final void update()
	{
		if (cloudImage == null)
			return;
		cloudX++;
		if (cloudX >= width)
			cloudX = -cloudImage.getWidth();
	}
}
