import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that displays an image in the center of the Canvas.
 * A ui input returns control to the parent MIDlet.
 */
public final class ImageCanvas extends Canvas implements Runnable
{
	/**
	 * Default background color.
	 */
	public int backgroundColor = 0xFFFFFF;

	/**
	 * Overlay image.
	 */
	public Image overlayImage = null;
	
	/**
	 * Parent MIDlet.
	 */
	private MobilePet midlet = null;
	
	public Backdrop background = null;

	public volatile Thread animThread = null;

	
	/**
	 * Create a new instance.
	 * 
	 * @param imageSource The image to display.
	 */
	public ImageCanvas(String imageSource, MobilePet midlet, boolean fullScreen)
	{
		setFullScreenMode(fullScreen);
		this.midlet = midlet;
		
		// Load the splash image
		try {
			// If the image cannot be loaded, overlayImage stays null and paint draws only the
			// background.
			this.overlayImage = Image.createImage(imageSource);
		} 
		catch (Exception e) 
		{
	
		}
	}
	
	/**
	 * Drops the image and MIDlet references so they can be collected.
	 */
	public final void release()
	{
		this.overlayImage = null;
		this.midlet = null;
		System.gc();
	}
	
	/**
	 * Draw the background and the centered overlay image.
	 */
	public final void paint(Graphics g)
	{
		if (background != null)
			background.draw(g);
		else
		{
			g.setColor(backgroundColor);
			g.fillRect(0,0,getWidth(),getHeight());
		}

		// Draw the overlay
		if (overlayImage != null)
		{
			g.drawImage(this.overlayImage,
						(getWidth() - this.overlayImage.getWidth()) / 2, 
						(getHeight() - this.overlayImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
		}
	}// end paint(Graphics g)

	/**
	 * Use this method when you need to track input.
	 */
	public final void keyPressed(int keyCode)
	{
		// Notify the midlet
		midlet.onSplashDone(this);
	}// end keyPressed()

	/**
	* Start the internal animation thread.
	*/
	private void startThread()
	{
		// Without a background there is nothing to animate, so no thread starts; a background
		// assigned after showNotify is only animated once the canvas is shown again.
		if (animThread == null && background != null) 
		{
			animThread = new Thread(this);
			animThread.start();
		}
	}
	
	private void stopThread()
	{
		animThread = null;

	}

	/**
	 * Animate the background.
	 */
	public final void run() 
	{
		
		Thread myThread = Thread.currentThread();
		
		// hideNotify clears animThread, so this loop ends at its next check; comparing against
		// myThread also ends an older thread once a newer one has replaced it.
		while (animThread == myThread) 
		{
			if (background != null)
				background.update();

			this.repaint();
			// serviceRepaints blocks until paint has run, so each frame is fully drawn before the
			// 50 ms sleep.
			this.serviceRepaints();
		
			try {
				Thread.sleep(50);
			} catch(Exception e) {}
		}
	}// end run()
	
	public final void showNotify()
	{
		startThread();
	}
	
	public final void hideNotify()
	{
		stopThread();
	}
	
}
